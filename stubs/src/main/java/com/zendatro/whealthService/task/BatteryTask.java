// Stand-in for the HC-03 SDK's BatteryTask (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry). Module 1:
// batteryQuery() sends 0x00; the device answers one byte, the charge in percent.
package com.zendatro.whealthService.task;

import com.zendatro.infs.OnBatteryStateListener;
import com.zendatro.whealthService.util.IBleDev;

public class BatteryTask extends HcModuleTask {

    public static final byte MODULE = 1;

    private volatile OnBatteryStateListener listener;

    public BatteryTask(IBleDev bleDev) {
        super(bleDev);
    }

    public void setBatteryStateListener(OnBatteryStateListener listener) {
        this.listener = listener;
    }

    public void batteryQuery() {
        mCommunicate.a(MODULE, new byte[]{0});
    }

    @Override
    public void dealData(byte[] data) {
        OnBatteryStateListener current = listener;
        if (current != null) {
            current.onBatteryQuery(data[0] & 0xFF);
        }
    }
}
