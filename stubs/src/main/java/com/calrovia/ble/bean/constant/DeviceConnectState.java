// Stand-in for the CalroVia BLE SDK's DeviceConnectState (com.calrovia.ble, not in the tree, served by no
// registry): the connection states the stand-in manager reports.
package com.calrovia.ble.bean.constant;

public enum DeviceConnectState {
    CONNECTED_GATT,
    CONNECTED_SUCCESS,
    CONNECTED_FAILED,
    DISCONNECTED
}
