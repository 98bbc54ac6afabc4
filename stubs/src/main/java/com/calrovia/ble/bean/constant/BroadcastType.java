// Stand-in for the CalroVia BLE SDK's BroadcastType (com.calrovia.ble, not in the tree, served by no
// registry): which advertisements a search accepts.
package com.calrovia.ble.bean.constant;

public enum BroadcastType {
    ALL
}
