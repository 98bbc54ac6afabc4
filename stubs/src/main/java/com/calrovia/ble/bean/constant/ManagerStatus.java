// Stand-in for the CalroVia BLE SDK's ManagerStatus (com.calrovia.ble, not in the tree, served by no
// registry): what the manager is busy with.
package com.calrovia.ble.bean.constant;

public enum ManagerStatus {
    FREE,
    DEVICE_SEARCH,
    DEVICE_PAIR,
    DATA_RECEIVE
}
