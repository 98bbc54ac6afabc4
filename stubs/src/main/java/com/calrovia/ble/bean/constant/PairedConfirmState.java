// Stand-in for the CalroVia BLE SDK's PairedConfirmState (com.calrovia.ble, not in the tree, served by no
// registry): the answer the app gives to a pairing confirmation.
package com.calrovia.ble.bean.constant;

public enum PairedConfirmState {
    PAIRING_SUCCESS
}
