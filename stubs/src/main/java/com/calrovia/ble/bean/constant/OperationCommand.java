// Stand-in for the CalroVia BLE SDK's OperationCommand (com.calrovia.ble, not in the tree, served by no
// registry): the commands exchanged while pairing.
package com.calrovia.ble.bean.constant;

public enum OperationCommand {
    CMD_DEVICE_ID,
    CMD_PAIRED_CONFIRM
}
