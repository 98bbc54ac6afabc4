/*
 * Bridges upgrade worker callbacks into an UpgradeSession and passes every event on to the
 * session's own upgradeListener when one is set. A terminal status, success or failure, is logged,
 * detaches the worker, stores the status and sets workingState to 0. After that it runs a pending
 * task if one was flagged.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.OnDeviceUpgradeListener;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;

class DeviceUpgradeListenerAdapter implements OnDeviceUpgradeListener {
    final UpgradeSession upgradeSession;

    DeviceUpgradeListenerAdapter(UpgradeSession upgradeSession) {
        this.upgradeSession = upgradeSession;
    }

    @Override
    public void onDeviceUpdradeStateChange(String address, DeviceUpgradeStatus upgradeStatus, int versionFireware) {
        if (DeviceUpgradeStatus.UPGRADE_FAILURE == upgradeStatus || DeviceUpgradeStatus.UPGRADE_SUCCESS == upgradeStatus) {
            String msg = "upgrade status change from upgrade worker >> " + upgradeStatus;
            this.upgradeSession.printLogMessage(this.upgradeSession.getSupperLogInfo(this.upgradeSession.deviceAddress, msg, ConnectLogType.Upgrade_Message, null, true));
            this.upgradeSession.upgradeWorker = null;
            this.upgradeSession.upgradeStatus = upgradeStatus;
            this.upgradeSession.workingState = 0;
            // The flag is cleared before executePendingTask runs, so each flagged task is started
            // once.
            if (this.upgradeSession.hasPendingTask) {
                this.upgradeSession.hasPendingTask = false;
                this.upgradeSession.executePendingTask();
            }
        }
        // Forwarding follows the session update, so the outer listener already sees the cleared
        // worker and the new status.
        if (this.upgradeSession.upgradeListener != null) {
            this.upgradeSession.upgradeListener.onDeviceUpdradeStateChange(address, upgradeStatus, versionFireware);
        }
    }

    @Override
    public void onDeviceUpgradeProcess(int upgradeProcess) {
        if(upgradeSession.upgradeListener!=null)
            upgradeSession.upgradeListener.onDeviceUpgradeProcess(upgradeProcess);
    }
}
