/*
 * Base class for the device kinds, and also the object built for peripherals that no name pattern
 * recognises. It holds the context weakly, plus the BLECenter, the BluetoothDevice and the current
 * BLEConnection. Subclasses build a BLEConnection in their connect overrides, store it with
 * setBleConnection and send commands through it. Here the connect methods and the callback are
 * empty, so a plain GenericDevice never opens a connection.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.ref.WeakReference;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;

public class GenericDevice {

    /**
     * The context is held weakly so this object does not keep it alive. getContext returns null
     * once it has been collected.
     */
    private WeakReference<Context> contextRef;
    private BLECenter bleCenter;
    private BluetoothDevice bleDevice;
    private BLEConnection bleConnection;

    /**
     * Subclasses declare their own field with this name, which hides this empty callback rather
     * than overriding it.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

        }

    };

    /**
     * Subclasses return their own enum type; this base returns Unknown's 0.
     */
    public int getType() {
        return DeviceFactory.Device.Unknown.getType();
    }

    public GenericDevice(Context context, BLECenter bleCenter, BluetoothDevice device) {
        contextRef = new WeakReference<>(context);
        this.bleCenter = bleCenter;
        this.bleDevice = device;
    }

    public void connect() {

    }

    public void connect(boolean autoconnect) {

    }

    public void connect(boolean deviceSelection, boolean autoconnect) {

    }

    /**
     * Requires a connection set by a subclass connect. The field is cleared afterwards, so
     * getConnectionState reports STATE_DISCONNECTED and hasConnection returns false.
     */
    public void disconnect() {
        bleConnection.disconnect();
        bleConnection = null;
    }

    public BLECenter getBleCenter() {
        return bleCenter;
    }

    public void setBleCenter(BLECenter bleCenter) {
        this.bleCenter = bleCenter;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public BLEConnection getBleConnection() {
        return bleConnection;
    }

    public void setBleConnection(BLEConnection bleConnection) {
        this.bleConnection = bleConnection;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * With no connection object it reports STATE_DISCONNECTED without asking anything else.
     */
    public int getConnectionState() {
        if (getBleConnection() != null) {
            return getBleConnection().getConnectionState();
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * hasConnection and isConnectionReady make the same null check and differ only in their log
     * text.
     */
    public boolean hasConnection() {
        if (bleConnection == null) {
            DebugLog.log(this, 1, "command not sent, connection not exists");
            return false;
        } else {
            return true;
        }
    }

    public boolean isDeviceReady() {
        if (bleDevice == null) {
            DebugLog.log(this, 1, "BT device is null, command not sent");
            return false;
        } else {
            return true;
        }
    }

    public boolean isConnectionReady() {
        if (bleConnection == null) {
            DebugLog.log(this, 1, "BT connection is null, command not sent");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Subclasses override these labels; this base returns fixed placeholder text.
     */
    public String displayName() {
        return "Unknown peripheral";
    }

    public String displayType() {
        return "Unknown";
    }

}
