/*
 * Drives a kitchen scale over BLE: it subscribes to weight notifications, turns them into
 * ScaleMeasurementData events on the BLECenter, and writes display-unit commands back. Each
 * connect overload builds and registers a BLEConnection that writes to the control characteristic
 * and listens to the info characteristic of one service. Live readings are forwarded as they
 * arrive, while a locked reading is forwarded once per weighing. shouldDispatchFinalResultEvent
 * carries that state from one notification to the next. setDisplayUnit and setUnit both use the
 * connection stored by a connect call, so one must run before either.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.KitchenScaleCommand;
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

/**
 * <p>
 *     <h2>Kitchen scale measurement unit constants</h2>
 *     <strong>MEASUREMENT_UNIT_ML</strong> for milliLiters
 *     <strong>MEASUREMENT_UNIT_FL_OZ</strong> for fluid ounces
 *     <strong>MEASUREMENT_UNIT_G</strong> for grams
 *     <strong>MEASUREMENT_UNIT_OZ</strong> for ounces
 *     <strong>MEASUREMENT_UNIT_LB_OZ</strong> for pounds and ounces
 * </p>
 */
public class KitchenScale extends GenericDevice
{

    /**
     * Short UUID strings: FFE1 is the notify characteristic, and FFE3 is the control
     * characteristic that setDisplayUnit names explicitly when writing.
     */
    private static final String KITCHEN_SCALE_SERVICE_UUID                = "FFE0";
    private static final String KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID         = "FFE1";
    private static final String KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID               = "FFE3";

    /**
     * The scale's own unit codes, which setDisplayUnit sends; they are not the codes its caller
     * passes in.
     */
    public static final int MEASUREMENT_UNIT_ML                 = 1;
    public static final int MEASUREMENT_UNIT_G                  = 2;
    public static final int MEASUREMENT_UNIT_OZ                 = 3;
    public static final int MEASUREMENT_UNIT_FL_OZ              = 4;
    public static final int MEASUREMENT_UNIT_LB_OZ              = 5;

    public KitchenScale(Context context, BLECenter bleCenter, BluetoothDevice bleDevice)
    {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public int getType()
    {
        return DeviceFactory.Device.KITCHEN_SCALE.getType();
    }

    @Override
    public void connect()
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // Overwrites the stored connection and registers the new one with BLECenter. The other two
        // overloads only add the autoConnect and UI-thread flags to the builder.
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoconnect)
    {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        this.setBleConnection(new BLEConnection.Builder(this.getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID)))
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
                .gattPairsWrite(Collections.singletonList(new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .runOnUIThread(useCallbackOnUIthread)
                .autoConnect(autoConnect)
                .build());
        this.getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Builds the command through CommandFactory from a parameter map keyed UNIT. It sends the unit
     * value unchanged, with neither the mapping that setDisplayUnit applies nor a target
     * characteristic UUID.
     */
    @Deprecated
    public void setUnit(int unit)
    {
        DebugLog.log(this, 1, "[BABY SCALE:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set unit " + unit);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UNIT", unit);
        this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.BABY_SCALE_SET_UNIT, parameters), 2);
    }

    /**
     * Translates a caller's unit code into the scale's code and writes it to the control
     * characteristic. For example, 23 becomes MEASUREMENT_UNIT_FL_OZ (4) and 6 becomes
     * MEASUREMENT_UNIT_LB_OZ (5).
     */
    public void setDisplayUnit(int unit)
    {
        DebugLog.log(this, 1, "[BABY SCALE:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set unit");

        int unitINT = MEASUREMENT_UNIT_G;

        // maps the display unit code to the scale's own unit code
        switch (unit) {
            case 22: {
                unitINT = MEASUREMENT_UNIT_ML;
                break;
            }
            case 3: {
                unitINT = MEASUREMENT_UNIT_OZ;
                break;
            }
            case 6: {
                unitINT = MEASUREMENT_UNIT_LB_OZ;
                break;
            }
            case 1: {
                unitINT = MEASUREMENT_UNIT_G;
                break;
            }
            case 23: {
                unitINT = MEASUREMENT_UNIT_FL_OZ;
                break;
            }
            // Any unlisted code, such as 0 or 7, falls back to grams, so the scale always receives
            // one of the five codes above.
            default:
                unitINT = MEASUREMENT_UNIT_G;
        }

        // Passes the control characteristic UUID as the write target; the value 2 goes to
        // sendCommand unchanged.
        this.getBleConnection().sendCommand(
                KitchenScaleCommand.setUnitCommand(unitINT),
                2, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID);

    }

    @Override
    public String displayName()
    {
        return "MyKitchenScale";
    }

    /**
     * True while a locked reading may still be posted. It is cleared once a locked reading is
     * posted and set again by any unlocked reading, so each weighing yields one final event. It
     * starts true, so a locked reading that arrives first is still posted.
     */
    private boolean shouldDispatchFinalResultEvent = true;

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback()
    {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
        {
            boolean lock = false;
            int weight = 0;

            // Layout read here: four prefix bytes, then a lock byte where 0 means locked, then a
            // two-byte weight. Packets with another prefix are ignored without an event.
            if (value[0] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[0] &&
                    value[1] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[1] &&
                    value[2] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[2] &&
                    value[3] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[3]) {

                if (value[4] == 0) { // weight lock
                    lock = true; // indicates final result
                }

                // High byte first: if Tool.uint returns 2 and 88 for bytes 5 and 6, the weight is
                // 2 * 256 + 88 = 600.
                weight = Tool.uint(value[5]) * 256 + Tool.uint(value[6]);

                ScaleMeasurementData data = new ScaleMeasurementData.Builder(getBleDevice().getAddress(), System.currentTimeMillis())
                        .weightLock(lock)
                        .bodyWeight(weight)
                        .build();

                // Trace for lock flags false, true, true, false, true: every reading is posted
                // except the third. The second cleared the flag, and only the fourth set it again.
                if(!lock){
                    shouldDispatchFinalResultEvent = true;
                    getBleCenter().postBLEEvent(new ScaleMeasurementEvent(getBleDevice().getAddress(), data));
                } else if(shouldDispatchFinalResultEvent) {
                    getBleCenter().postBLEEvent(new ScaleMeasurementEvent(getBleDevice().getAddress(), data));
                    shouldDispatchFinalResultEvent = false;
                }
            }
        }
    };

}
