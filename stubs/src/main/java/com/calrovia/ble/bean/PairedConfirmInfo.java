// Stand-in for the CalroVia BLE SDK's PairedConfirmInfo (com.calrovia.ble, not in the tree, served
// by no registry): the app's answer to the scale's pairing confirmation.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PairedConfirmState;

public class PairedConfirmInfo {

    private final PairedConfirmState state;
    private int userNumber;

    public PairedConfirmInfo(PairedConfirmState state) {
        this.state = state;
    }

    public PairedConfirmState getState() {
        return state;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }
}
