// Stand-in for the HC-03 SDK's battery listener (Linktop HC-03 SDK, com.zendatro, not in the tree, served by no registry):
// what BatteryTask reports.
package com.zendatro.infs;

public interface OnBatteryStateListener {

    /** @param level battery charge in percent, as the device sent it */
    void onBatteryQuery(int level);
}
