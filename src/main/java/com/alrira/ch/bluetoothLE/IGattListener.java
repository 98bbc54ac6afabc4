/*
 * Receives each notified characteristic from the connected device, routed to the latest writer.
 */
package com.alrira.ch.bluetoothLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface IGattListener {
    void response(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
