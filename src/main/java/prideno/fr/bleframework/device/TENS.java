/*
 * Drives a TENS unit over one write and one notify characteristic. Each public method builds a
 * command with CommandFactory, sends it through the current BLEConnection and returns at once. The
 * device's reply later reaches the notification callback, which branches on the first byte and
 * posts a matching event through the BLECenter. Treatment records come one per request:
 * getTreatmentRecord starts a fresh list and asks for record 1, and the callback appends each
 * record and asks for the next until the last one, then posts the whole list. The last strength
 * and duration set are kept for stopTreatment, and a connect overload must run before any command,
 * since every command goes through getBleConnection.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.tens.TENSDeviceStateData;
import prideno.fr.bleframework.data.tens.TENSTreatmentData;
import prideno.fr.bleframework.event.tens.TENSCommandStateEvent;
import prideno.fr.bleframework.event.tens.TENSDeviceStateEvent;
import prideno.fr.bleframework.event.tens.TENSGetTreatmentRecordsEvent;
import prideno.fr.bleframework.event.tens.TENSOverloadEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * This is the class of BLE TENS.
 */
public class TENS extends GenericDevice {

    //----------------------------------------------------------------------------------------------
    // BLE Service and Characteristic UUIDs
    //----------------------------------------------------------------------------------------------

    private static final String TENS_SERVICE_UUID = "FFF0";

    /**
     * The target of every command write in the connect overloads.
     */
    private static final String TENS_CONTROL_CHARACTERISTIC_UUID = "FFFC";

    /**
     * The source of every notification handled by bleConnectionCallback.
     */
    private static final String TENS_INFO_CHARACTERISTIC_UUID = "FFFB";

    /**
     * Written only by setTreatmentStrength and setTreatmentDuration and read by stopTreatment;
     * both start at 0, and configTreatment does not change them.
     */
    private int currentTreatmentStrength;
    private int currentTreatmentDuration;

    /**
     * Null until getTreatmentRecord creates it; the callback adds record packets to it and hands
     * this same list object to the event that completes a fetch.
     */
    private ArrayList<TENSTreatmentData> measurements;

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            final String address = getBleDevice().getAddress();

            // Every branch below reads value[0] and value[1], so shorter packets are dropped here;
            // branches that need more bytes check the length again.
            if (value == null || value.length < 2) {
                return;
            }

            // Replies to the treatment record request. A nonzero state from byte 1 posts an event
            // with that state and no list; otherwise byte 3 decides between an empty result and a
            // record packet.
            if (value[0] == (byte) 0x42) {
                int state = commandStateForValue(value[1]);

                if (state != 0) {
                    final TENSGetTreatmentRecordsEvent event = new TENSGetTreatmentRecordsEvent(address, CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, state, null);
                    getBleCenter().postBLEEvent(event);
                }
                else if (value.length < 4) {
                    // Byte 3 is read next, so a reply of two or three bytes is dropped without any
                    // event.
                    return;
                }
                else if (value[3] == (byte) 0x00 ) {
                    // Byte 3 equal to zero posts a successful event with a null list rather than
                    // an empty one, so listeners must handle null.
                    final TENSGetTreatmentRecordsEvent event = new TENSGetTreatmentRecordsEvent(address, CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, 0, null);
                    getBleCenter().postBLEEvent(event);
                }
                else if (value.length < 16) {
                    // A record packet is read up to byte 15, so it needs at least 16 bytes.
                    return;
                }
                else {
                    // We listen to the measurements here
                    int year = Tool.uint(value[5]);
                    // Byte 4 is not part of the record; it is read below to choose the next
                    // request.
                    int month = Tool.uint(value[6]);
                    int day = Tool.uint(value[7]);
                    int hour = Tool.uint(value[8]);
                    int minute = Tool.uint(value[9]);
                    int position = Tool.uint(value[10]);
                    int program = Tool.uint(value[11]);
                    int painLevel = Tool.uint(value[12]);
                    int duration = Tool.uint(value[13]);
                    int strength = Tool.uint(value[14]);
                    int review = Tool.uint(value[15]);

                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    // calendar.clear() comes first so that seconds and milliseconds are zero. The
                    // month byte counts from 1 while Calendar counts months from 0, so 1 is taken
                    // off before it is set.
                    calendar.set(2000 + year, month - 1, day, hour, minute, 0);

                    // Relies on getTreatmentRecord having created the list before record packets
                    // arrive.
                    TENSTreatmentData measurement = new TENSTreatmentData(getBleDevice().getAddress(), calendar.getTimeInMillis(), position, program, painLevel, duration, strength, review);
                    measurements.add(measurement);

                    // When byte 3 equals byte 4, the list is complete and posted. Otherwise the
                    // next record is requested with UNIT set to byte 4 plus one. For example,
                    // bytes 3 and 4 of 3 and 1 request record 2, a reply with byte 4 at 2 requests
                    // record 3, and a reply with byte 4 at 3 posts all three records.
                    if (value[3] == value[4]) {
                        final TENSGetTreatmentRecordsEvent event = new TENSGetTreatmentRecordsEvent(address, CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, 0, measurements);
                        getBleCenter().postBLEEvent(event);
                    }
                    else {
                        HashMap<String, Object> keyValues = new HashMap<>();
                        keyValues.put("UNIT", Tool.uint(value[4]) + 1);
                        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, keyValues), 2);
                    }
                }
            }
            else if (value[0] == (byte) 0x43) {
                // Device state broadcasting
                if (value.length < 9) {
                    // Bytes up to index 8 are read, so at least nine are needed.
                    return;
                }

                // A byte 3 of 1 or 3 is kept as it is; every other value, 0 and 2 included,
                // becomes 2.
                int deviceTreatmentState = 2;

                if (Tool.uint(value[3]) == 1) {
                    deviceTreatmentState = 1;
                }
                else if (Tool.uint(value[3]) == 3) {
                    deviceTreatmentState = 3;
                }

                // The arguments, in order: the address, the treatment state, bytes 4 and 5, true
                // when byte 7 is zero, true when byte 8 is zero, then byte 6.
                final TENSDeviceStateData tens = new TENSDeviceStateData(address, deviceTreatmentState, Tool.uint(value[4]), Tool.uint(value[5]), Tool.uint(value[7]) == 0 ? true : false, Tool.uint(value[8]) == 0 ? true : false, Tool.uint(value[6]));

                TENSDeviceStateEvent stateEvent = new TENSDeviceStateEvent(tens);
                getBleCenter().postBLEEvent(stateEvent);
            }
            else if (value[0] == (byte) 0x31) {
                // Set treatment strength
                int state = commandStateForValue(value[1]);

                // Opcodes 0x31 to 0x3C each answer the matching command and post a
                // TENSCommandStateEvent naming that command. Its state is 0 unless byte 1 is one
                // of the two error codes. Only two bytes are read, so the length guard at the top
                // is enough.
                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_STRENGTH, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x32) {
                // Set treatment duration
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_DURATION, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x33) {
                // Set treatment position
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_POSITION, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x34) {
                // Set treatment program
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_PROGRAM, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x35) {
                // Set treatment pain level
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_PAIN_LEVEL, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x36) {
                // Set treatment suspension
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_SUSPENSION, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x37) {
                // Set treatment review
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SET_TREATMENT_REVIEW, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x38) {
                // Clean treatment records
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_CLEAN_TREATMENT_RECORD, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x39) {
                // Start treatment
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_START_TREATMENT, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x3A) {
                // Config treatment
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_CONFIG_TREATMENT, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x3B) {
                // Stop treatment
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_STOP_TREATMENT, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x3C) {
                // Synchrony wave
                int state = commandStateForValue(value[1]);

                TENSCommandStateEvent commandStateEvent = new TENSCommandStateEvent(address, CommandFactory.BLECommand.TENS_SYNCHRONY_WAVE, state);
                getBleCenter().postBLEEvent(commandStateEvent);
            }
            else if (value[0] == (byte) 0x55) {
                // A byte 1 of 0x80 ends handling with neither an acknowledgement nor an event.
                if (value[1] == (byte) 0x80) {
                    // 0x80 is not acknowledged
                    return;
                }

                // Overload
                boolean isOn = false;

                // Every other byte 1 is acknowledged. A value of 0x02 sends BOOL true and posts a
                // TENSOverloadEvent, while a value such as 0x01 sends BOOL false and posts
                // nothing.
                if (value[1] == 0x02) {
                    isOn = true;
                }

                HashMap<String, Object> keyValues = new HashMap<>();
                keyValues.put("BOOL", isOn);

                getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_OVERLOAD_ACK, keyValues), 2);

                if (isOn) {
                    TENSOverloadEvent tensOverloadEvent = new TENSOverloadEvent(address, isOn);
                    getBleCenter().postBLEEvent(tensOverloadEvent);
                }
            }
        }
    };

    /**
     * Only passes its arguments on; measurements stays null and no connection exists until connect
     * and getTreatmentRecord run.
     */
    public TENS(final Context context, final BLECenter manager, final BluetoothDevice device) {
        super(context, manager, device);
    }

    @Override
    public int getType() {
        return prideno.fr.bleframework.device.DeviceFactory.Device.TENS.getType();
    }

    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // setBleConnection must run before registerBLEConnection reads the connection back through
        // getBleConnection. The three overloads differ only in the runOnUIThread and autoConnect
        // settings, so any change to the characteristic lists must be repeated in each.
        this.setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .build());

        getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    @Override
    public void connect(final boolean runOnUIThread, final boolean autoConnection) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // Same lists as connect(), with both flags passed to the builder.
        this.setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnection)
                .build());

        getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    @Override
    public void connect(final boolean autoConnection) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());

        // Same lists as connect(), with only autoConnect passed.
        this.setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(TENS_SERVICE_UUID, TENS_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback)
                .autoConnect(autoConnection)
                .build());

        getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    public String getLabel() {
        // matches tests the whole name, so this holds only when the name ends in a capital B;
        // every other name, including one with a B elsewhere, gives "A".
        if (getBleDevice().getName().matches("(.*)B"))
            return "B";
        return "A";
    }

    /**
     * Maps the status byte of a reply: 0x81 and 0x82 give the two error constants, and every other
     * byte gives 0, which the callback treats as success.
     */
    private int commandStateForValue(byte stateCode) {
        switch (stateCode) {
            case (byte) 0x81: return TENSCommandStateEvent.TENS_COMMAND_STATE_CHECKSUM_ERROR;
            case (byte) 0x82: return TENSCommandStateEvent.TENS_COMMAND_STATE_FORMAT_ERROR;
            default:
                return 0;
        }
    }

    public void getTreatmentRecord() {
        DebugLog.log(this, 1, "[TENS] get treatment record");

        // The old list is the same object that a completed record event carried, so clearing it
        // here also empties it for anyone still holding that event.
        if (measurements != null) {
            measurements.clear();
            measurements = null;
        }

        measurements = new ArrayList<>();

        HashMap<String, Object> keyValues = new HashMap<>();
        // Requests start at record 1; the callback raises UNIT by one per reply until the last
        // record.
        keyValues.put("UNIT", 1);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_GET_TREATMENT_RECORD, keyValues), 2);
    }

    public void getDeviceState() {
        // The reply comes back as an 0x43 state broadcast and is posted as a TENSDeviceStateEvent.
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_GET_DEVICE_STATE, null), 2);
    }

    public void setTreatmentStrength(final int strength) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment strength: " + strength);
        // Stored before sending, so stopTreatment uses this value even if the device rejects the
        // command.
        currentTreatmentStrength = strength;

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("UNIT", strength);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_STRENGTH, keyValues), 2);
    }

    public void setTreatmentDuration(final int duration) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment duration: " + duration);
        // Kept for stopTreatment, like the strength, whether or not the device accepts it.
        currentTreatmentDuration = duration;

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("UNIT", duration);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_DURATION, keyValues), 2);
    }

    public void setTreatmentPosition(final int position) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment position: " + position);

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("UNIT", position);

        // Returns without waiting; the outcome arrives later as an 0x33 reply, posted as a
        // TENSCommandStateEvent.
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_POSITION, keyValues), 2);
    }

    public void setTreatmentProgram(final int program) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment program: " + program);

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("UNIT", program);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_PROGRAM, keyValues), 2);
    }

    public void setTreatmentPainLevel(final int painLevel) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment painLevel: " + painLevel);

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("UNIT", painLevel);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_PAIN_LEVEL, keyValues), 2);
    }

    public void setTreatmentSuspension(final boolean pause) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment suspension: " + pause);

        HashMap<String, Object> keyValues = new HashMap<>();
        // The pause flag goes out under the BOOL key, the same key the overload acknowledgement
        // uses, while the other setters use UNIT.
        keyValues.put("BOOL", pause);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_SUSPENSION, keyValues), 2);
    }

    public void setTreatmentReview(final int review) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] set treatment review: " + review);

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("UNIT", review);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SET_TREATMENT_REVIEW, keyValues), 2);
    }

    public void clearTreatmentRecord() {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] clear treatment record");

        HashMap<String, Object> keyValues = new HashMap<>();

        // An empty map is passed here, while startTreatment, getDeviceState and synchronyWave pass
        // null.
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_CLEAN_TREATMENT_RECORD, keyValues), 2);
    }

    public void startTreatment() {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] start treatment");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_START_TREATMENT, null), 2);
    }

    /**
     * Sends all five settings in one command under separate keys. It does not update
     * currentTreatmentStrength or currentTreatmentDuration, so a later stopTreatment still sends
     * the values from the individual setters.
     */
    public void configTreatment(final int position, final int program, final int painLevel, final int duration, final int strength) {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] config treatment position: " + position + " program: " + program + " pain level: " + painLevel + " duration: " + duration + " strength: " + strength);

        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("POSITION", position);
        keyValues.put("PROGRAM", program);
        keyValues.put("PAIN_LEVEL", painLevel);
        keyValues.put("DURATION", duration);
        keyValues.put("STRENGTH", strength);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_CONFIG_TREATMENT, keyValues), 2);
    }

    public void stopTreatment() {
        DebugLog.log(this, 1, "[TENS" + getBleDevice().getName() + "] stop treatment");

        HashMap<String, Object> keyValues = new HashMap<>();
        // These are the last values passed to setTreatmentStrength and setTreatmentDuration on
        // this instance, or 0 for either one never called.
        keyValues.put("DURATION", currentTreatmentDuration);
        keyValues.put("STRENGTH", currentTreatmentStrength);

        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_STOP_TREATMENT, keyValues), 2);
    }

    public void synchronyWave() {
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.TENS_SYNCHRONY_WAVE, null), 2);
    }

    public void getDeviceInfo() {
        // Stub
    }

}
