/*
 * Drives a glucose meter over one GATT characteristic, used for both writes and notifications.
 * Each request method sends a command built by CommandFactory through the connection set up by
 * connect. Every reply arrives in the callback, which decodes it and posts the result as an event
 * on the BLECenter. connect must run before any request, because each request calls
 * getBleConnection() directly. Reading the serial number takes two round trips: part one is held
 * in deviceSN, and the callback itself requests part two.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.CommandFactory.BLECommand;
import prideno.fr.bleframework.command.GlucometerCommand;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.glucometer.GlucometerDeviceInfoData;
import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;
import prideno.fr.bleframework.event.glucometer.GlucometerCommandStateEvent;
import prideno.fr.bleframework.event.glucometer.GlucometerDeviceInfoEvent;
import prideno.fr.bleframework.event.glucometer.GlucometerMeasurementEvent;
import prideno.fr.bleframework.tool.Tool;

public class Glucometer extends GenericDevice {

    /**
     * The same service and characteristic pair is registered for both writing and notification in
     * every connect overload.
     */
    private static final String GLUCOMETER_SERVICE_UUID = "1523";
    private static final String GLUCOMETER_CHARACTERISTIC_UUID = "1524";

    /**
     * Holds the first half of the serial number between the P1 reply and the P2 reply.
     */
    private String deviceSN;

    /**
     * This field hides the empty callback in GenericDevice, and it is the one every connect
     * overload passes to the builder.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The address is read once per frame and is attached to each data object or event
            // built below.
            String deviceAddress = getBleDevice().getAddress();

            byte[] bytes = value;

            // Frames are first told apart by length: 2 bytes for the pair acknowledgement and 8
            // bytes for command replies. Frames of any other length are ignored.
            if (bytes.length == 2) {
                // The pair acknowledgement is only logged; no event is posted for it.
                if (bytes[0] == 0x01 && bytes[1] == 0x00) {

                    DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") received pair data");

                }
            } else if (bytes.length == 8) {

                // Replies are matched on byte 1 alone, against byte 1 of each command header. The
                // header constants must therefore differ in that byte, and the first branch that
                // matches wins.
                if (bytes[1] == GlucometerCommand.GET_CLOCK_TIME_HEADER[1]) {
                    // Byte 3 holds the year in its upper 7 bits and the top month bit. Byte 2
                    // holds the low 3 month bits and a 5-bit day. Example: b3=0x30 and b2=0x6F
                    // give year 24, month (0<<3)+3=3 and day 15, which is 15 March 2024.
                    int year = (bytes[3] >> 1);
                    int month = ((bytes[3] & 0x01) << 3) + ((bytes[2] & 0xE0) >> 5);
                    int day = (bytes[2] & 0x1F);
                    int hour = (bytes[5] & 0x1F);
                    int minute = (bytes[4] & 0x3F);

                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are zero-based, hence month - 1. Years count from 2000, and
                    // seconds are zeroed so equal readings compare equal.
                    calendar.set(2000 + year, month - 1, day, hour, minute, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // The data timestamp is the time the reply was received; the meter's own clock
                    // goes into clockTime.
                    GlucometerDeviceInfoData glucometerDeviceInfo = new GlucometerDeviceInfoData(deviceAddress, System.currentTimeMillis());
                    glucometerDeviceInfo.setClockTime(calendar.getTimeInMillis());

                    getBleCenter().postBLEEvent(new GlucometerDeviceInfoEvent(BLECommand.GLUCOMETER_GET_CLOCK_TIME, 0, glucometerDeviceInfo));
                } else if (bytes[1] == GlucometerCommand.SET_CLOCK_TIME_HEADER[1]) {
                    // The acknowledgement's payload bytes are not read; only the event is posted.
                    getBleCenter().postBLEEvent(new GlucometerCommandStateEvent(deviceAddress, BLECommand.GLUCOMETER_SET_CLOCK_TIME, 0));
                } else if (bytes[1] == GlucometerCommand.GET_STORAGE_NUMBER_HEADER[1]) {
                    GlucometerDeviceInfoData glucometerDeviceInfo = new GlucometerDeviceInfoData(deviceAddress, System.currentTimeMillis());
                    // Little-endian unsigned 16-bit count: b2 is the low byte and b3 the high byte.
                    glucometerDeviceInfo.setStorageNumber(Tool.uint(bytes[2]) + 256 * Tool.uint(bytes[3]));
                    getBleCenter().postBLEEvent(new GlucometerDeviceInfoEvent(BLECommand.GLUCOMETER_GET_STORAGE_NUMBER, 0, glucometerDeviceInfo));
                } else if (bytes[1] == GlucometerCommand.GET_STORAGE_DATA_TIME_HEADER[1]) {
                    // The date uses the same packing as the clock reply, read as one little-endian
                    // 16-bit word: year in bits 15-9, month in 8-5, day in 4-0. Example: b2=0x6F
                    // and b3=0x30 give 0x306F = 12399, so year 24, month 3 and day 15.
                    int date = Tool.uint(bytes[2]) + 256 * Tool.uint(bytes[3]);
                    // Hour uses the low 5 bits of byte 5 and minute the low 6 bits of byte 4, as
                    // in the clock reply.
                    int hour = (bytes[5] & 0x1F);
                    int minute = (bytes[4] & 0x3F);

                    int year = ((date >> 9) & 0x7F);
                    int month = ((date >> 5) & 0x0F);
                    int day = ((date) & 0x1F);

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(2000 + year, month - 1, day, hour, minute, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // This reply yields only the time of a stored record. It is posted as its own
                    // event with no glucose value, and the value comes from a separate
                    // GET_STORAGE_DATA reply.
                    GlucometerMeasurementData glucometerMeasurementData = new GlucometerMeasurementData(deviceAddress, calendar.getTimeInMillis());
                    getBleCenter().postBLEEvent(new GlucometerMeasurementEvent(BLECommand.GLUCOMETER_GET_STORAGE_DATA_TIME, 0, glucometerMeasurementData));
                } else if (bytes[1] == GlucometerCommand.GET_STORAGE_DATA_HEADER[1]) {
                    // Glucose is a little-endian unsigned 16-bit value: b2=0x78 and b3=0x00 give
                    // 120. No unit conversion is done here.
                    int glucose = Tool.uint(bytes[2]) + 256 * Tool.uint(bytes[3]);
                    // This uses the address-only constructor, unlike the time reply, which
                    // supplies the record time.
                    GlucometerMeasurementData glucometerMeasurementData = new GlucometerMeasurementData(deviceAddress);
                    glucometerMeasurementData.setGlucose(glucose);

                    getBleCenter().postBLEEvent(new GlucometerMeasurementEvent(BLECommand.GLUCOMETER_GET_STORAGE_DATA, 0, glucometerMeasurementData));
                } else if (bytes[1] == GlucometerCommand.GET_DEVICE_MODEL_HEADER[1]) {
                    // The bytes are printed high byte first, so b2=0x34 and b3=0x12 give the model
                    // "1234".
                    String model = String.format(Locale.getDefault(), "%02X%02X", bytes[3], bytes[2]);
                    GlucometerDeviceInfoData glucometerDeviceInfoData = new GlucometerDeviceInfoData(deviceAddress, System.currentTimeMillis());
                    glucometerDeviceInfoData.setModel(model);
                    getBleCenter().postBLEEvent(new GlucometerDeviceInfoEvent(BLECommand.GLUCOMETER_GET_DEVICE_MODEL, 0, glucometerDeviceInfoData));
                } else if (bytes[1] == GlucometerCommand.GET_SERIAL_NUMBER_P1_HEADER[1]) {
                    // Bytes 2 to 5 are printed in reverse as eight hex digits. For example, b2..b5
                    // = 01 02 03 04 gives "04030201".
                    deviceSN = String.format(Locale.getDefault(), "%02X%02X%02X%02X", bytes[5], bytes[4], bytes[3], bytes[2]);

                    // Part two is requested from inside the callback, so one getSerialNumber call
                    // causes both round trips, and only the P2 reply posts an event.
                    getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P2, null), 2);
                } else if (bytes[1] == GlucometerCommand.GET_SERIAL_NUMBER_P2_HEADER[1]) {
                    // The second part is prepended, so the serial is P2's eight digits followed by
                    // P1's. If no P1 reply came first, deviceSN is still null and the result ends
                    // in the text null.
                    deviceSN = String.format(Locale.getDefault(), "%02X%02X%02X%02X", bytes[5], bytes[4], bytes[3], bytes[2]) + deviceSN;

                    GlucometerDeviceInfoData glucometerDeviceInfoData = new GlucometerDeviceInfoData(deviceAddress, System.currentTimeMillis());
                    glucometerDeviceInfoData.setSerialNumber(deviceSN);

                    getBleCenter().postBLEEvent(new GlucometerDeviceInfoEvent(BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P2, 0, glucometerDeviceInfoData));
                } else if (bytes[1] == GlucometerCommand.TURN_OFF_DEVICE_HEADER[1]) {
                    // The event is posted before disconnect clears the connection, so any later
                    // request needs a fresh connect.
                    getBleCenter().postBLEEvent(new GlucometerCommandStateEvent(deviceAddress, BLECommand.GLUCOMETER_TURN_OFF_DEVICE, 0));

                    disconnect();
                } else if (bytes[1] == GlucometerCommand.CLEAN_MEMORY_HEADER[1]) {
                    getBleCenter().postBLEEvent(new GlucometerCommandStateEvent(deviceAddress, BLECommand.GLUCOMETER_CLEAN_MEMORY, 0));
                }

            }
        }

    };

    @Override
    public int getType() {
        return DeviceFactory.Device.GLUCOMETER.getType();
    }

    public Glucometer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // Each overload builds a new BLEConnection, stores it in the base class and then registers
        // that stored connection with the BLECenter.
        BLEConnection bleConnection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build();

        this.setBleConnection(bleConnection);

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoconnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // This overload is the same as connect() but also passes autoconnect to the builder.
        BLEConnection bleConnection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoconnect)
                .build();

        this.setBleConnection(bleConnection);

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean deviceSelection, boolean autoconnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // deviceSelection is handed to runOnUIThread, and both flags reach the builder unchanged.
        BLEConnection bleConnection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(deviceSelection)
                .autoConnect(autoconnect)
                .build();

        this.setBleConnection(bleConnection);

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    public void getStorageNumber() {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get storage number");

        // The count comes back later, as a GlucometerDeviceInfoEvent posted from the callback, not
        // from this method.
        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_STORAGE_NUMBER, null), 2);
    }

    public void getStorageDataTimeWithIndex(int index) {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get storage data time at index:" + index);

        HashMap<String, Object> parameter = new HashMap<>();
        // The index is sent under the key "UNIT"; the reply is decoded in the
        // GET_STORAGE_DATA_TIME branch of the callback.
        parameter.put("UNIT", index);

        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_STORAGE_DATA_TIME, parameter), 2);
    }

    public void getStorageDataWithIndex(int index) {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get storage data at index:" + index);

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("UNIT", index);

        // The reply posts a GlucometerMeasurementEvent that carries only the glucose value for
        // this index.
        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_STORAGE_DATA, parameter), 2);
    }

    public void getClockTime() {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get clock time");

        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_CLOCK_TIME, null), 2);
    }

    public void setClockTime(long timestamp) {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set clock time");

        HashMap<String, Object> parameter = new HashMap<>();
        // The timestamp travels as a long under "TIMESTAMP", and the meter's acknowledgement is
        // posted as a GlucometerCommandStateEvent.
        parameter.put("TIMESTAMP", timestamp);

        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_SET_CLOCK_TIME, parameter), 2);
    }

    public void getDeviceModel() {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get device model");

        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_DEVICE_MODEL, null), 2);
    }

    public void getSerialNumber() {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get serial number");

        // Only part one is requested here; the callback sends part two when the first reply
        // arrives.
        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P1, null), 2);
    }

    public void turnOff() {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") turn off");

        // When the reply arrives, the callback posts an event and then disconnects this device.
        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_TURN_OFF_DEVICE, null), 2);
    }

    public void cleanMemory() {
        DebugLog.log(this, 1, "[GLUCOMETER:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") clean memory");

        // Completion is reported by a GlucometerCommandStateEvent from the CLEAN_MEMORY branch of
        // the callback.
        getBleConnection().sendCommand(CommandFactory.getCommand(BLECommand.GLUCOMETER_CLEAN_MEMORY, null), 2);
    }

    @Override
    public String displayName() {
        return "MyGluco";
    }

}
