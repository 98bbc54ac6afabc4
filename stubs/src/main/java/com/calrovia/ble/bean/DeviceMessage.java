// Stand-in for the CalroVia BLE SDK's DeviceMessage (com.calrovia.ble, not in the tree, served by
// no registry): the base of a message the app pushes to a device, a command code and its bytes.
package com.calrovia.ble.bean;

public abstract class DeviceMessage {

    protected int cmd;

    public abstract int getCmd();

    public abstract byte[] getData();
}
