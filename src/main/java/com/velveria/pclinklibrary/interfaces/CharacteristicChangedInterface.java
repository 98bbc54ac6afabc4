/*
 * Callback that receives a GATT connection together with the characteristic whose value changed on
 * it.
 */
package com.velveria.pclinklibrary.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicChangedInterface {

	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic);
}
