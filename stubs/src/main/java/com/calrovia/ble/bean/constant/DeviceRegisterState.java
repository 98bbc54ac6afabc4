// Stand-in for the CalroVia BLE SDK's DeviceRegisterState (com.calrovia.ble, not in the tree, served by no
// registry): the registration state given with a device id.
package com.calrovia.ble.bean.constant;

public enum DeviceRegisterState {
    NORMAL_UNREGISTER
}
