/*
 * Drives an ECG device over Bluetooth LE. Each request method builds a command through
 * CommandFactory on a connection registered for writes to FF02, and replies arrive as FF01
 * notifications that one callback parses and forwards to the ECGGATTCallback set by the app. Two
 * mode flags, set by the request methods, decide how a notification is read: as a live wave
 * stream, as a stored record's wave transfer, or as a short reply matched by its three-byte prefix
 * and exact length. Multi-packet results are built up in the current real-time and exam data
 * objects, which persist between notifications. A connect overload must run before any request so
 * that the connection exists.
 */
package prideno.fr.bleframework.device.ecg;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.ECGCommand;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.tool.Tool;

public class ECG extends GenericDevice {

    /**
     * A single service is used: FF02 is registered for commands written to the device, and FF01
     * for its notified replies.
     */
    private static final String ECG_SERVICE_UUID = "FF00";
    private static final String ECG_CONTROL_CHARACTERISTIC_UUID = "FF02";
    private static final String ECG_INFO_CHARACTERISTIC_UUID = "FF01";

    // Data callback
    private ECGGATTCallback ecgGattCallback;

    // memory objects
    private boolean realTimeWaveDataMode;
    /**
     * Holds the real-time sample being assembled from a header packet and its follow-up packets.
     * It is replaced on every real-time header.
     */
    private ECGRealTimeData currentOperatedRealTimeData;

    /**
     * Set by getRecordWaveDataAtIndex and cleared when the transfer's tail arrives or real time
     * mode starts. While it is true and the real-time flag is false, notifications are treated as
     * record wave data.
     */
    private boolean recordWaveDataMode;
    /**
     * Shared by the record-info reply and the wave transfer. getRecordWaveDataAtIndex gives it a
     * fresh object before each transfer, so the append branches start from an empty one.
     */
    private ECGExamData currentOperatedExamData;

    @Override
    public int getType() {
        return DeviceFactory.Device.ECG.getType();
    }

    // Constructor
    public ECG(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    /**
     * All three connect overloads register the same write and notify pairs. This one leaves
     * autoConnect and the UI-thread option at the builder's defaults.
     */
    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback).build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Same as connect(), but also passes autoConnect to the builder.
     */
    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect).build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean optimised, boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(optimised)
                .autoConnect(autoConnect).build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * One callback parses every FF01 notification. The real-time flag is checked first, so it
     * takes precedence if both flags were ever true, and the short-reply parser runs only when
     * neither flag is set.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        // Packets under 3 bytes are dropped first, which lets the prefix checks below read
        // value[0] to value[2] without their own length test.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // replies shorter than a command prefix are ignored
            if(value.length < 3)
                return;

            // if in real time mode
            if (realTimeWaveDataMode) {
                // head of real time mode
                if (value.length >= 8
                        && value[0] == ECGCommand.START_REAL_TIME_MODE_PREFIX[0]
                        && value[1] == ECGCommand.START_REAL_TIME_MODE_PREFIX[1]
                        && value[2] == ECGCommand.START_REAL_TIME_MODE_PREFIX[2]) {
                    // A header packet starts a new sample and discards any unfinished one. Heart
                    // rate is bytes 6 and 7, high byte first: 0 and 75 give 75. Both bytes 0xFF or
                    // both 0x00 mark no reading and give -1.
                    currentOperatedRealTimeData = new ECGRealTimeData();

                    // parse HR
                    if ((value[6] == (byte)0xFF && value[7] == (byte)0xFF)
                            || (value[6] == 0x00 && value[7] == 0x00))
                        currentOperatedRealTimeData.setHeartRate(-1); // invalid HR
                    else
                        currentOperatedRealTimeData.setHeartRate(
                                Tool.uint(value[6]) * 256 + Tool.uint(value[7]));

                    // first wave packet data
                    byte[] waveData = new byte[value.length - 8];
                    // Everything from byte 8 onward is the first piece of wave data, so a 20-byte
                    // header yields 12 wave bytes and an 8-byte header yields none.
                    System.arraycopy(value, 8, waveData, 0, value.length - 8);
                    currentOperatedRealTimeData.setWaveData(waveData);
                    // middle wave packet data
                } else if (currentOperatedRealTimeData != null
                        && currentOperatedRealTimeData.getWaveData().length < 52) {
                    // append wave data
                    byte[] waveData = new byte[currentOperatedRealTimeData.getWaveData().length + value.length];
                    // Reached only after a header has created a sample and while it holds fewer
                    // than 52 bytes; packets arriving with no sample are ignored. The whole packet
                    // is appended, so 32 bytes held plus a 20-byte packet makes 52.
                    System.arraycopy(currentOperatedRealTimeData.getWaveData(), 0, waveData, 0, currentOperatedRealTimeData.getWaveData().length);
                    System.arraycopy(value, 0, waveData, currentOperatedRealTimeData.getWaveData().length, value.length);
                    currentOperatedRealTimeData.setWaveData(waveData);

                    // complete real time packet: keep the first 51 bytes
                    if (currentOperatedRealTimeData.getWaveData().length == 52)
                    {
                        // Delivery happens only when the total lands exactly on 52, and the array
                        // is then cut to 51 bytes. A packet that pushes the total past 52 (40 held
                        // plus 20 gives 60) is never delivered, and later packets are skipped
                        // until the next header.
                        byte[] dataRealLenght = new byte[51];
                        System.arraycopy(waveData, 0, dataRealLenght, 0, 51);
                        currentOperatedRealTimeData.setWaveData(dataRealLenght);
                        // The listener receives copy() of the sample rather than the live field
                        // that later packets and headers update.
                        ecgGattCallback.onGetRealTimeData(currentOperatedRealTimeData.copy());
                    }
                }

                // if in record wave data mode
            } else if (recordWaveDataMode) {
                // head of record mode
                if (value.length >= 5
                        && value[0] == ECGCommand.GET_RECORD_WAVE_DATA_PREFIX[0]
                        && value[1] == ECGCommand.GET_RECORD_WAVE_DATA_PREFIX[1]
                        && value[2] == ECGCommand.GET_RECORD_WAVE_DATA_PREFIX[2]) {
                    // A wave header needs at least 5 bytes and the record-wave prefix. It restarts
                    // the exam data, and its bytes from index 5 onward are both stored and sent at
                    // once as the first segment.
                    currentOperatedExamData = new ECGExamData();
                    // first wave packet data
                    byte[] waveData = new byte[value.length - 5];
                    System.arraycopy(value, 5, waveData, 0, value.length - 5);
                    currentOperatedExamData.setWaveData(waveData);
                    ecgGattCallback.onGetRecordWaveDataSegment(waveData);

                    // tail of record mode
                } else if (currentOperatedExamData.getWaveData().length + value.length >= 11250) {
                    // wave data saved complete
                    recordWaveDataMode = false; //END

                    // This branch runs once the held bytes plus this packet reach 11250 or more,
                    // for example 11240 held and 20 arriving. It clears recordWaveDataMode, so
                    // later notifications go to the short-reply parser. A 15-byte final packet is
                    // appended whole before the record is delivered.
                    if(value.length==15 ){
                        //Add all bytes
                        byte[] dataRealLenght = new byte[value.length + currentOperatedExamData.getWaveData().length];
                        System.arraycopy(currentOperatedExamData.getWaveData(), 0, dataRealLenght, 0, currentOperatedExamData.getWaveData().length);
                        System.arraycopy(value, 0, dataRealLenght, currentOperatedExamData.getWaveData().length, value.length);
                        currentOperatedExamData.setWaveData(dataRealLenght);
                        ecgGattCallback.onGetRecordWaveData(currentOperatedExamData.copy());
                        ecgGattCallback.onGetRecordWaveDataSegment(dataRealLenght);
                    }else{
                        // Any other final length has its last byte dropped: 11240 held plus 20
                        // arriving is stored as 11259 bytes, and the segment passed on is the
                        // packet's first 19 bytes.
                        byte[] dataRealLenght = new byte[value.length + currentOperatedExamData.getWaveData().length];
                        System.arraycopy(currentOperatedExamData.getWaveData(), 0, dataRealLenght, 0, currentOperatedExamData.getWaveData().length);
                        System.arraycopy(value, 0, dataRealLenght, currentOperatedExamData.getWaveData().length, value.length);
                        // drop the last byte
                        byte[] waveData = new byte[dataRealLenght.length -1 ];
                        System.arraycopy(dataRealLenght, 0, waveData, 0, dataRealLenght.length-1);
                        currentOperatedExamData.setWaveData(waveData);
                        ecgGattCallback.onGetRecordWaveData(currentOperatedExamData.copy());
                        byte[] trimmedByteArray = new byte[value.length-1];
                        System.arraycopy(value, 0, trimmedByteArray, 0, value.length-1);
                        ecgGattCallback.onGetRecordWaveDataSegment(trimmedByteArray);
                    }

                    // middle wave packet data
                } else {
                    // append wave data
                    byte[] waveData = new byte[currentOperatedExamData.getWaveData().length + value.length];
                    // Middle packets are appended whole and also forwarded raw, so a listener can
                    // stream segments before the full record is delivered. This relies on
                    // currentOperatedExamData being non-null, which getRecordWaveDataAtIndex and
                    // the header branch ensure.
                    System.arraycopy(currentOperatedExamData.getWaveData(), 0, waveData, 0, currentOperatedExamData.getWaveData().length);
                    System.arraycopy(value, 0, waveData, currentOperatedExamData.getWaveData().length, value.length);
                    currentOperatedExamData.setWaveData(waveData);
                    ecgGattCallback.onGetRecordWaveDataSegment(value);
                }

                // else other
            } else {
                // head of ecg record number
                if (value[0] == ECGCommand.GET_RECORD_NUMBER_PREFIX[0]
                        && value[1] == ECGCommand.GET_RECORD_NUMBER_PREFIX[1]
                        && value[2] == ECGCommand.GET_RECORD_NUMBER_PREFIX[2]
                        && value.length == 7) {
                    // The record-count reply is exactly 7 bytes, and the count is read from the
                    // single byte at index 5.
                    int number = Tool.uint(value[5]);
                    ecgGattCallback.onGetRecordNumber(number);

                }
                // head of ecg data
                else if (value[0] == ECGCommand.GET_RECORD_PREFIX[0]
                        && value[1] == ECGCommand.GET_RECORD_PREFIX[1]
                        && value[2] == ECGCommand.GET_RECORD_PREFIX[2]
                        && value.length == 18) {
                    // A record-info reply is exactly 18 bytes. It replaces the current exam data,
                    // and a later wave transfer replaces that object in turn.
                    currentOperatedExamData = new ECGExamData();

                    // parse date
                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    // Date bytes run day, month, year from index 5, with the year counted from
                    // 2000. The month is lowered by one because Calendar months start at 0, so a
                    // device month of 3 becomes Calendar value 2.
                    calendar.set(Calendar.YEAR, 2000 + Tool.uint(value[7]));
                    calendar.set(Calendar.MONTH, Tool.uint(value[6]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Tool.uint(value[5]));
                    calendar.set(Calendar.HOUR_OF_DAY, Tool.uint(value[10])); // value[10] is hh
                    calendar.set(Calendar.MINUTE, Tool.uint(value[9])); // value[9] is mm
                    calendar.set(Calendar.SECOND, Tool.uint(value[8])); // value[8] is ss
                    // getInstance starts from the current moment in the default time zone, so
                    // clearing milliseconds stops that fraction of a second from leaking into the
                    // timestamp.
                    calendar.set(Calendar.MILLISECOND, 0);
                    currentOperatedExamData.setTimestamp(calendar.getTimeInMillis());
                    // parse hr
                    int hr=Tool.uint(value[15]) + Tool.uint(value[16]) * 256;
                    // Unlike the real-time header, this heart rate is low byte first: bytes 72 and
                    // 0 give 72, and bytes 44 and 1 give 300.
                    currentOperatedExamData.setHeartRate(hr);
                    ecgGattCallback.onGetRecord(currentOperatedExamData.copy());
                    Log.e("TAG", "raw data: " + Tool.uint(value[10])+"h"+ Tool.uint(value[9])+"m"+ Tool.uint(value[8])+"s "+ Tool.uint(value[5])+"/"+ (Tool.uint(value[6]) - 1)+"/"+ (Tool.uint(value[7]) + 2000));



                // head of set date
                } else if (value[0] == ECGCommand.SET_DATE_PREFIX[0]
                        && value[1] == ECGCommand.SET_DATE_PREFIX[1]
                        && value[2] == ECGCommand.SET_DATE_PREFIX[2]
                        && value.length == 10) {
                    // info whether success or fail
                    boolean ok = value[8] == 0x00;
                    // Set-date and set-time replies are 10 bytes, and byte 8 equal to 0 reports
                    // success. Any other value is passed on as failure.
                    ecgGattCallback.onSetDate(ok);

                // head of set time
                } else if (value[0] == ECGCommand.SET_TIME_PREFIX[0]
                        && value[1] == ECGCommand.SET_TIME_PREFIX[1]
                        && value[2] == ECGCommand.SET_TIME_PREFIX[2]
                        && value.length == 10) {
                    // info whether success or fail
                    boolean ok = value[8] == 0x00;
                    ecgGattCallback.onSetTime(ok);
                }
            }
        }
    };

    /**
     * Each request method only sends a command. The answer comes back later through the
     * notification callback and the matching ECGGATTCallback hook.
     */
    public void getRecordNumber() {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get record number");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_RECORD_NUMBER, null), 1);
    }

    public void getRecordAtIndex(int index) {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get record at index:" + index);
        HashMap<String, Object> parameters = new HashMap<>();
        // The index travels under the UNIT key, the same key used by the delete and wave-data
        // requests.
        parameters.put("UNIT", index);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_RECORD, parameters), 1);
    }

    public void deleteRecordAtIndex(int index) {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") delete record at index:" + index);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UNIT", index);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_DELETE_RECORD, parameters), 1);
    }

    public void getDeviceInfo() {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get device info");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_DEVICE_INFO, null), 1);
    }

    /**
     * Setting the flags before sending means the first reply is already parsed as real-time data.
     * Clearing recordWaveDataMode stops further packets from being appended to a record transfer.
     */
    public void startRealTimeMode() {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") start real time mode");
        realTimeWaveDataMode = true;
        recordWaveDataMode = false;
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_START_REAL_TIME_MODE, null), 1);
    }

    /**
     * The flag is cleared before the stop command is sent, so packets that arrive afterwards are
     * read by the short-reply parser rather than the real-time one.
     */
    public void stopRealTimeMode() {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") stop real time mode");
        realTimeWaveDataMode = false;
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_STOP_REAL_TIME_MODE, null), 1);
    }

    /**
     * Switches to record wave mode and starts an empty exam object before sending, so the tail
     * test counts only this transfer's bytes.
     */
    public void getRecordWaveDataAtIndex(int index) {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get record wave data at index:" + index);
        recordWaveDataMode = true;
        realTimeWaveDataMode = false;
        currentOperatedExamData = new ECGExamData();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UNIT", index);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_RECORD_WAVE_DATA, parameters), 1);
    }

    public void emptyOperation() {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") empty operation");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_EMPTY_OPERATION, null), 1);
    }

    /**
     * Year, month and day are passed on as given, and encoding them is left to CommandFactory. The
     * device's answer arrives through onSetDate.
     */
    public void setDate(int year, int month, int day) {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set date");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("YEAR", year);
        parameters.put("MONTH", month);
        parameters.put("DAY", day);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_SET_DATE, parameters), 1);
    }

    public void setTime(int hour, int minute, int second) {
        DebugLog.log(this, 1, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set time");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("HOUR", hour);
        parameters.put("MINUTE", minute);
        parameters.put("SECOND", second);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_SET_TIME, parameters), 1);
    }

    public ECGGATTCallback getEcgGattCallback() {
        return ecgGattCallback;
    }

    /**
     * Must be set before requests whose replies get parsed, because the notification handler calls
     * this listener directly.
     */
    public void setEcgGattCallback(ECGGATTCallback ecgGattCallback) {
        this.ecgGattCallback = ecgGattCallback;
    }

    @Override
    public String displayName() {
        return "MyECG";
    }

    @Override
    public String displayType() {
        return "ECG";
    }
}
