/*
 * Talks to an oximeter over BLE. Each connect overload builds a BLEConnection that writes to one
 * control characteristic, subscribes to four info characteristics and carries an initial
 * preparation command, then registers that connection with the BLECenter. Notifications from any
 * of the four characteristics arrive in one shared callback. The callback turns six-byte packets
 * into OximeterData, stamped with the phone's clock, and posts them as OximeterEvent through the
 * BLECenter.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.oximeter.OximeterData;
import prideno.fr.bleframework.event.oximeter.OximeterEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * This is the class of BLE Oximeter.
 */
public class Oximeter extends GenericDevice {

    //----------------------------------------------------------------------------------------------
    // BLE Service and Characteristic UUIDs
    //----------------------------------------------------------------------------------------------

    private static String OXIMETER_SERVICE_UUID               = "BA11F08C";

    /**
     * The only characteristic in the write list of every connect overload, under the same service
     * as the info characteristics.
     */
    private static String OXIMETER_CONTROL_CHARACTERISTIC_UUID = "CD20";

    /**
     * All four info characteristics go into the notify list; the callback never checks which one a
     * packet came from, so all four share one parser.
     */
    private static String OXIMETER_INFO_1_CHARACTERISTIC_UUID = "CD01";

    private static String OXIMETER_INFO_2_CHARACTERISTIC_UUID = "CD02";

    private static String OXIMETER_INFO_3_CHARACTERISTIC_UUID = "CD03";

    private static String OXIMETER_INFO_4_CHARACTERISTIC_UUID = "CD04";

    //----------------------------------------------------------------------------------------------
    // Connection
    //----------------------------------------------------------------------------------------------

    private Oximeter self = this;

    /**
     * Shared by every connect overload; only onCharacteristicChanged is overridden here.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The address tags every OximeterData so listeners can tell devices apart.
            final String address = self.getBleDevice().getAddress();

            // A packet of any length other than six is dropped without an event.
            if (value.length == 6) {
                // Only this exact pair of bytes is dropped: a packet with byte 2 equal to 0x03 but
                // a different byte 3, or byte 3 equal to 0xB1 with a different byte 2, is still
                // read as a measurement.
                if (value[2] == (byte) 0x03 && value[3] == (byte) 0xB1) {
                    // Ignored packet
                }
                else {
                    // Measurement packet
                    int rate = Tool.uint(value[3]);
                    // Bytes 0, 1, 2 and 5 are not read for a measurement; byte 3 becomes the rate
                    // and byte 4 the saturation, each passed through Tool.uint.
                    int oxygenSaturation = Tool.uint(value[4]);

                    // The timestamp is the time the phone handles the notification, not a time
                    // sent by the device.
                    OximeterData oximeterData = new OximeterData(address, System.currentTimeMillis(), rate, oxygenSaturation);

                    OximeterEvent event = new OximeterEvent(oximeterData);
                    getBleCenter().postBLEEvent(event);
                }
            }
        }
    };

    /**
     * Only passes its arguments on; no connection exists until one of the connect overloads runs.
     */
    public Oximeter(final Context context, final BLECenter manager, final BluetoothDevice device) {
        super(context, manager, device);
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.OXIMETER.getType();
    }

    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // setBleConnection must run before registerBLEConnection, which reads the connection back
        // through getBleConnection. The three overloads differ only in the runOnUIThread and
        // autoConnect settings, so any change to the characteristic lists or the preparation
        // command must be made in all three.
        this.setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_1_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_2_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_3_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_4_CHARACTERISTIC_UUID))) // Oximeter info attributes
                .bleConnectionCallback(this.bleConnectionCallback)
                .preparationCommand(CommandFactory.getCommand(CommandFactory.BLECommand.OXIMETER_INITIAL, null))
                .build());

        getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    @Override
    public void connect(final boolean autoConnection) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // Same as the no-argument overload, plus the autoConnect flag.
        this.setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_1_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_2_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_3_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_4_CHARACTERISTIC_UUID))) // Oximeter info attributes
                .bleConnectionCallback(this.bleConnectionCallback)
                .preparationCommand(CommandFactory.getCommand(CommandFactory.BLECommand.OXIMETER_INITIAL, null))
                .autoConnect(autoConnection)
                .build());

        getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    @Override
    public void connect(final boolean onUIThread, final boolean autoConnection) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // Same as the no-argument overload, plus both the runOnUIThread and autoConnect flags.
        this.setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_1_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_2_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_3_CHARACTERISTIC_UUID), new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_4_CHARACTERISTIC_UUID))) // Oximeter info attributes
                .bleConnectionCallback(this.bleConnectionCallback)
                .preparationCommand(CommandFactory.getCommand(CommandFactory.BLECommand.OXIMETER_INITIAL, null))
                .runOnUIThread(onUIThread)
                .autoConnect(autoConnection)
                .build());

        getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    @Override
    public String displayName() {
        // A fixed string that does not depend on the name the device advertises.
        return "MyOxy";
    }

}
