// Stand-in for the CalroVia BLE SDK's DeviceType (com.calrovia.ble, not in the tree, served by no
// registry): the device kinds a search looks for.
package com.calrovia.ble.bean.constant;

public enum DeviceType {
    FAT_SCALE,
    WEIGHT_SCALE
}
