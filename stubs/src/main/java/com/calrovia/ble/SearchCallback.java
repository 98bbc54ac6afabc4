// Stand-in for the CalroVia BLE SDK's SearchCallback (com.calrovia.ble, not in the tree, served by
// no registry): what LsBleManager reports during a search. Subclasses override what they need.
package com.calrovia.ble;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.LsDeviceInfo;

public abstract class SearchCallback {

    public void onSearchResults(LsDeviceInfo lsDeviceInfo) {
    }

    public void onSystemBindedDevice(BluetoothDevice bluetoothDevice) {
    }

    public void onSystemConnectedDevice(String name, String macAddress) {
    }
}
