/*
 * Connects to a scale over BLE, turns its notification packets into weight readings and sends unit
 * changes back to it. Each connect overload builds a BLEConnection that writes to the control
 * characteristic and listens on the info characteristic of one service. It hands that connection
 * the callback held in bleConnectionCallback and registers it with the shared BLECenter. setUnit
 * uses the stored connection, so a connect call has to come first. Notifications that start with
 * the real-time prefix become ScaleMeasurementData, posted to the BLECenter as a
 * ScaleMeasurementEvent keyed by the device address.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.BabyScaleCommand;
import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.scale.ScaleMeasurementEvent;
import prideno.fr.bleframework.tool.Tool;

public class BabyScale extends GenericDevice {

    /**
     * Short UUID strings for one service that holds both characteristics: FFE1 is subscribed for
     * notifications and FFE3 receives written commands.
     */
    private static final String BABY_SCALE_SERVICE_UUID         = "FFE0";
    private static final String BABY_SCALE_INFO_CHARACTERISTIC_UUID       = "FFE1";
    private static final String BABY_SCALE_CONTROL_CHARACTERISTIC_UUID          = "FFE3";

    /**
     * Unit codes accepted by setUnit and placed unchanged into the command parameters.
     */
    public static final int MEASUREMENT_UNIT_LB = 1;
    public static final int MEASUREMENT_UNIT_KG = 2;

    /**
     * Source-only retention, so it marks setUnit's parameter as one of the unit codes above but
     * leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleMeasurementUnit {}

    public BabyScale(Context context, BLECenter bleCenter, BluetoothDevice bleDevice)
    {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public int getType()
    {
        return DeviceFactory.Device.BABY_SCALE.getType();
    }

    @Override
    public void connect()
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // Replaces any previous connection object with a fresh one, then registers it with
        // BLECenter. The other overloads differ only in the autoConnect and UI-thread flags they
        // pass to the builder; flags left unset take the builder's defaults.
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoconnect)
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .autoConnect(autoconnect)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean useCallbackOnUIthread, boolean autoConnect)
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .runOnUIThread(useCallbackOnUIthread)
                .autoConnect(autoConnect)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    public void setUnit(@ScaleMeasurementUnit int unit)
    {
        DebugLog.log(this, 1, "[BABY SCALE:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set unit " + unit);
        // The unit travels to CommandFactory under the key UNIT, for example {UNIT=2} for
        // MEASUREMENT_UNIT_KG.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UNIT", unit);
        // Relies on the connection stored by a connect call; the value 2 goes to sendCommand
        // unchanged.
        this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.BABY_SCALE_SET_UNIT, parameters), 2);
    }

    @Override
    public String displayName()
    {
        return "MyBabyScale";
    }

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
        {
            boolean lock = false;
            int weight = 0;

            // Packets whose first four bytes differ from REAL_TIME_DATA_PREFIX are dropped without
            // an event. A match goes on to read bytes 4 to 6, so matching packets need at least
            // seven bytes.
            if (value[0] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[0] &&
                    value[1] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[1] &&
                    value[2] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[2] &&
                    value[3] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[3]) {

                if (value[4] == 0) { // weight lock
                    lock = true; // indicates final result
                }

                // Big-endian 16-bit weight taken from bytes 5 and 6. If Tool.uint gives 1 and 44,
                // the weight is 1 * 256 + 44 = 300.
                weight = Tool.uint(value[5]) * 256 + Tool.uint(value[6]);

                ScaleMeasurementData data = new ScaleMeasurementData.Builder(getBleDevice().getAddress(), System.currentTimeMillis())
                        .weightLock(lock)
                        .bodyWeight(weight)
                        .build();
                // Every matching packet is posted, locked or not, so listeners see each live
                // reading and use weightLock to pick out the final one.
                getBleCenter().postBLEEvent(new ScaleMeasurementEvent(getBleDevice().getAddress(), data));
            }
        }
    };


}
