/*
 * Represents one VF pedometer as a GenericDevice and sets up a data receiver and a command
 * provider around its BLE connection. Connecting builds a BLEConnection on one service that writes
 * to two control characteristics and subscribes to notifications on two info characteristics. It
 * routes connection events to the receiver and registers the connection with the BLE center.
 * Results reach the client through the callback given to setPedometerVFGATTCallback, which is
 * forwarded to the receiver.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Arrays;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;

public class PedometerVF extends GenericDevice {

    /**
     * In connect, the control characteristics are used as write targets and the info
     * characteristics are subscribed to for notifications.
     */
    protected static final String SERVICE_UUID = "0AF0";
    protected static final String SYNCHRO_CONTROL_CHARACTERISTIC_UUID = "0AF1";
    protected static final String SYNCHRO_INFO_CHARACTERISTIC_UUID = "0AF2";
    protected static final String OTHER_CONTROL_CHARACTERISTIC_UUID = "0AF6";
    protected static final String OTHER_INFO_CHARACTERISTIC_UUID = "0AF7";

    private PedometerVFDataReceiver dataReceiver;
    private PedometerVFCommandProvider commandProvider;
    private PedometerVFGATTCallback pedometerVFGATTCallback;

    public PedometerVF(Context context, BLECenter aBleCenter, BluetoothDevice aBleDevice) {
        super(context, aBleCenter, aBleDevice);
        // The callback field has not been assigned yet at this point, so the receiver gets a real
        // callback only through setPedometerVFGATTCallback.
        this.dataReceiver = new PedometerVFDataReceiver(this, pedometerVFGATTCallback);
        this.commandProvider = new PedometerVFCommandProvider(this);
    }

    /*
        GETTERS / SETTERS
     */

    public PedometerVFCommandProvider getCommandProvider() {
        return commandProvider;
    }

    /**
     * Stores the callback and also pushes it into the receiver, because the receiver is created in
     * the constructor before any callback is set.
     */
    public void setPedometerVFGATTCallback(PedometerVFGATTCallback pedometerVFGATTCallback) {
        this.pedometerVFGATTCallback = pedometerVFGATTCallback;
        if (dataReceiver != null) {
            dataReceiver.setPedometerVFGATTCallback(pedometerVFGATTCallback);
        }
    }

    /*
        GENERIC METHODS
     */

    @Override
    public int getType() {
        return DeviceFactory.Device.PEDOMETER_VF.getType();
    }

    @Override
    public void connect() {
        // Same as connect(false, false): no auto-connect, and callbacks are not forced onto the UI
        // thread.
        this.connect(false);
    }

    @Override
    public void connect(boolean autoConnect) {
        // Delegates to the two-argument form with executeInMainThread fixed to false.
        this.connect(false, autoConnect);
    }

    @Override
    public void connect(boolean executeInMainThread, boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // The connection must be stored before the registration call below, because that call
        // reads it back through getBleConnection.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Arrays.asList(
                        new GattPair(SERVICE_UUID, OTHER_CONTROL_CHARACTERISTIC_UUID),
                        new GattPair(SERVICE_UUID, SYNCHRO_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(SERVICE_UUID, OTHER_INFO_CHARACTERISTIC_UUID),
                        new GattPair(SERVICE_UUID, SYNCHRO_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(dataReceiver.bleConnectionCallback)
                .runOnUIThread(executeInMainThread)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        return "Pedometer VF";
    }
}
