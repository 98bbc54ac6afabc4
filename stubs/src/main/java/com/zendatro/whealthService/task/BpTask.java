// Stand-in for the HC-03 SDK's BpTask (blood pressure) (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry).
// Module 5: start() sends 0x01, stop() 0x00; when the measurement ends the device sends five
// bytes: systolic and diastolic mmHg as unsigned 16 bit big endian, then the pulse.
package com.zendatro.whealthService.task;

import com.zendatro.infs.OnBpResultListener;
import com.zendatro.whealthService.util.IBleDev;

public class BpTask extends HcModuleTask {

    public static final byte MODULE = 5;

    private volatile OnBpResultListener listener;

    public BpTask(IBleDev bleDev) {
        super(bleDev);
    }

    public void setOnBpResultListener(OnBpResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        mCommunicate.a(MODULE, new byte[]{1});
    }

    @Override
    public void stop() {
        super.stop();
        mCommunicate.a(MODULE, new byte[]{0});
    }

    @Override
    public void dealData(byte[] data) {
        OnBpResultListener current = listener;
        if (isRunning() && current != null && data.length >= 5) {
            int systolic = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            int diastolic = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
            current.onBpResult(systolic, diastolic, data[4] & 0xFF);
        }
    }
}
