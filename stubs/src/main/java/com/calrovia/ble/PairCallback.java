// Stand-in for the CalroVia BLE SDK's PairCallback (com.calrovia.ble, not in the tree, served by
// no registry): what LsBleManager reports while pairing. Subclasses override what they need.
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.OperationCommand;

import java.util.List;

public abstract class PairCallback {

    public void onClearUserRecordsStateChange(String macAddress, int state) {
    }

    public void onDeviceOperationCommandUpdate(String macAddress, OperationCommand command, Object data) {
    }

    public void onDeviceUnitUpdateStateChange(String macAddress, int state) {
    }

    public void onDiscoverUserInfo(String macAddress, List userInfos) {
    }

    /** result 0 means paired. */
    public void onPairResults(LsDeviceInfo lsDeviceInfo, int result) {
    }

    public void onUnbindResults(LsDeviceInfo lsDeviceInfo, int result) {
    }

    public void onWifiPasswordConfigResults(LsDeviceInfo lsDeviceInfo, boolean success, int errorCode) {
    }
}
