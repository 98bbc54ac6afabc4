// Stand-in for the HC-03 SDK's BtTask (body temperature) (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry).
// Module 2: start() sends 0x01, stop() 0x00; while started the device sends the temperature in
// hundredths of a degree Celsius, signed 16 bit big endian.
package com.zendatro.whealthService.task;

import com.zendatro.infs.OnBtResultListener;
import com.zendatro.whealthService.util.IBleDev;

public class BtTask extends HcModuleTask {

    public static final byte MODULE = 2;

    private volatile OnBtResultListener listener;

    public BtTask(IBleDev bleDev) {
        super(bleDev);
    }

    public void setOnBtResultListener(OnBtResultListener listener) {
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
        OnBtResultListener current = listener;
        if (isRunning() && current != null && data.length >= 2) {
            current.onBtResult((short) ((data[0] << 8) | (data[1] & 0xFF)) / 100.0);
        }
    }
}
