// Stand-in for the CalroVia BLE SDK's PhoneStateMessage (com.calrovia.ble, not in the tree, served
// by no registry): the phone's call state and the caller's number, as pushed to a tracker.
package com.calrovia.ble.bean;

public class PhoneStateMessage {

    private final int phoneState;
    private final String callNumber;

    public PhoneStateMessage(int phoneState, String callNumber) {
        this.phoneState = phoneState;
        this.callNumber = callNumber;
    }

    public int getPhoneState() {
        return phoneState;
    }

    public String getCallNumber() {
        return callNumber;
    }
}
