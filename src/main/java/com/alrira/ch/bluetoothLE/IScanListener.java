/*
 * Receives each allowlisted device seen while scanning, then one scanDone.
 */
package com.alrira.ch.bluetoothLE;

import android.bluetooth.BluetoothDevice;

public interface IScanListener {
    void foundDevice(BluetoothDevice device);
    void scanDone();
}
