// Stand-in for the HC-03 SDK's OxTask (pulse oximetry) (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry).
// Module 4: start() sends 0x01, stop() 0x00; while started the device sends two bytes: SpO2 in
// percent, pulse in beats per minute.
package com.zendatro.whealthService.task;

import com.zendatro.infs.OnSpO2ResultListener;
import com.zendatro.whealthService.util.IBleDev;

public class OxTask extends HcModuleTask {

    public static final byte MODULE = 4;

    private volatile OnSpO2ResultListener listener;

    public OxTask(IBleDev bleDev) {
        super(bleDev);
    }

    public void setOnSpO2ResultListener(OnSpO2ResultListener listener) {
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
        OnSpO2ResultListener current = listener;
        if (isRunning() && current != null && data.length >= 2) {
            current.onSpO2Result(data[0] & 0xFF, data[1] & 0xFF);
        }
    }
}
