/*
 * Base for GATT event callbacks whose four hooks all do nothing, so a subclass overrides only the
 * events it needs; the changed-characteristic hook also receives the data bytes.
 */
package prideno.fr.bleframework.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BLEConnectionCallback {

  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {

  }

  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

  }

  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

  }

  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

  }


}
