// Stand-in for the CalroVia BLE SDK's KReminderCommand (com.calrovia.ble, not in the tree, served
// by no registry): one keyed piece of a reminder ("A0[1]" and its bytes) as KReminder lists them.
package com.calrovia.ble.bean.kchiing;

public class KReminderCommand {

    private final String key;
    private final byte[] data;

    public KReminderCommand(String key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return key;
    }
}
