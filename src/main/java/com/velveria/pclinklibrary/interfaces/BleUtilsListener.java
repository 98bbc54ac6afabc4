/*
 * Callback told when a scanned Bluetooth device appears, with its signal strength, or when it is
 * lost.
 */
package com.velveria.pclinklibrary.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BleUtilsListener {
    public void onScanned(BluetoothDevice device, int rssi);

    public void onLost(BluetoothDevice device);
}
