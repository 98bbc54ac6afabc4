/*
 * Drives one blood pressure monitor over BLE. It opens a connection with one writable control
 * characteristic and one notifying characteristic, sends command bytes built by BPMCommand through
 * that connection, and decodes each notification into events posted on the BLECenter. A connect
 * method has to run first, because every command method sends only when both the device and the
 * connection report ready. Outgoing calls and incoming frames are linked only through events: a
 * frame is matched by its bytes, not by the call that caused it, and is reported as a
 * BPMStateEvent, BPMMeasurementEvent, BPMDeviceInfoEvent or BPMCommandStateEvent tagged with a
 * CommandFactory.BLECommand. Devices named BW-BT1 get their own command variants, and some
 * commands are sent only to them.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.BPMCommand;
import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.data.bpm.BPMDeviceInfo;
import prideno.fr.bleframework.event.bpm.BPMCommandStateEvent;
import prideno.fr.bleframework.event.bpm.BPMDeviceInfoEvent;
import prideno.fr.bleframework.event.bpm.BPMMeasurementEvent;
import prideno.fr.bleframework.event.bpm.BPMStateEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * Inherited accessors supply the BluetoothDevice, context, connection and the two readiness checks
 * used throughout this class.
 */
public class BloodPressureMonitor extends GenericDevice {

    /**
     * Control pair: connect registers it as the write target, and every command below is sent to
     * BPM_CONTROL_CHARACTERISTIC_UUID.
     */
    private static final String BPM_CONTROL_SERVICE_UUID = "1802";
    private static final String BPM_CONTROL_CHARACTERISTIC_UUID = "2A06";

    /**
     * Notification pair: connect subscribes to it, and the frames decoded by the callback arrive
     * through it.
     */
    private static final String BPM_INFO_SERVICE_UUID = "180F";
    private static final String BPM_INFO_CHARACTERISTIC_UUID = "2A19";

    private static final byte BPM_DATA_HEADER = (byte) 0x5A;

    /**
     * Values of value[2], which selects the frame layout in the callback. A frames carry two- or
     * three-byte status codes in value[3..5]. B frames carry a measurement result or a serial
     * number in value[3..12]. C frames carry a clock reading in value[3..8].
     */
    private static final byte BPM_DATA_LENGTH_A = (byte) 0x02;
    private static final byte BPM_DATA_LENGTH_B = (byte) 0x0A;
    private static final byte BPM_DATA_LENGTH_C = (byte) 0x07;

    private static final byte BPM_DEVICE_TYPE = (byte) 0x00;

    /**
     * As a whole byte it marks a B frame as the serial number reply. As a high nibble it marks an
     * A frame as a live pressure reading.
     */
    private static final byte BPM_REAL_TIME_PRESSURE = (byte) 0x00;
    /**
     * Compared only against value[3] of C frames.
     */
    private static final byte BPM_GET_TIME = (byte) 0x40;

    /**
     * Status codes are matched against value[3] and value[4] of A frames, and the three-byte codes
     * below must also match value[5]. Several codes share the first byte 0x40, so a later byte is
     * what tells them apart.
     */
    private static final byte[] BPM_BT_LAUNCH = new byte[]{(byte) 0x40, (byte) 0x01};
    private static final byte[] BPM_BT_STOP_OR_TURN_OFF = new byte[]{(byte) 0x40, (byte) 0x02};
    private static final byte[] BPM_BTN_LAUNCH = new byte[]{(byte) 0x51, (byte) 0x00};
    private static final byte[] BPM_BTN_STOP = new byte[]{(byte) 0x50, (byte) 0x00};
    private static final byte[] BPM_FAIL = new byte[]{(byte) 0x20, (byte) 0x00};
    private static final byte[] BPM_BTN_TURN_OFF = new byte[]{(byte) 0x52, (byte) 0x00};
    private static final byte[] BPM_AUTO_TURN_OFF = new byte[]{(byte) 0x53, (byte) 0x00};
    /**
     * An exact match means the low battery warning. The same first byte with any nonzero second
     * byte is read as a battery level instead.
     */
    private static final byte[] BPM_LOW_BATTERY = new byte[]{(byte) 0x30, (byte) 0x00};
    private static final byte[] BPM_SET_MAM_MODE = new byte[]{(byte) 0x40, (byte) 0x10, (byte) 0x52};
    private static final byte[] BPM_SET_SINGLE_MODE = new byte[]{(byte) 0x40, (byte) 0x11, (byte) 0x53};
    private static final byte[] BPM_GET_MODE_MAM = new byte[]{(byte) 0x40, (byte) 0x12, (byte) 0x50};
    private static final byte[] BPM_GET_MODE_SINGLE = new byte[]{(byte) 0x40, (byte) 0x13, (byte) 0x51};
    private static final byte[] BPM_BTN_SWITCH_MODE_MAM = new byte[]{(byte) 0x54, (byte) 0x00, (byte) 0x56};
    private static final byte[] BPM_BTN_SWITCH_MODE_SINGLE = new byte[]{(byte) 0x54, (byte) 0x01, (byte) 0x57};
    private static final byte[] BPM_DISPLAY_INITIALIZATION = new byte[]{(byte) 0x55, (byte) 0x00, (byte) 0x57};

    private static final byte[] BPM_SET_TIME = new byte[]{(byte) 0x40, (byte) 0x81, (byte) 0xC3};

    /**
     * Kept for the callback, which posts every decoded event through it.
     */
    private BLECenter bleCenter;

    /**
     * Device states sent along with BPMStateEvent. Each constant has its own identifier from 1 to
     * 15, in declaration order.
     */
    public enum BPMState {
        BPMStateStart(1),
        BPMStateSuccess(2),
        BPMStateFailure(3),
        BPMStateInProgress(4),

        BPMStateOnButtonStart(5),
        BPMStateOnButtonStop(6),
        BPMStateOnButtonTurnOff(7),
        BPMStateAutoTurnOff(8),
        BPMStateLowBatteryLevel(9),
        BPMStateOnBTStopOrTurnOff(10),
        BPMStateOnButtonSwitchModeMAM(11),
        BPMStateOnButtonSwitchModeSingle(12),
        BPMStateOnBTSwitchModeMAM(13),
        BPMStateOnBTSwitchModeSingle(14),
        BPMStateDisplayInitialization(15);

        private int identifier;

        BPMState(int identifier) {
            this.identifier = identifier;
        }

        public int getIdentifier() {
            return identifier;
        }
    }

    public BloodPressureMonitor(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
        // Stored here as well, so the callback can post events without going through the inherited
        // accessor.
        this.bleCenter = bleCenter;
    }

    @Override
    public String displayName() {
        // String.matches tests the whole name. Techtion and BW-BW1 must therefore match exactly,
        // while BW-BA accepts any suffix. A name that matches none of the patterns yields an empty
        // string.
        if (getBleDevice().getName().matches("Techtion") || getBleDevice().getName().matches("BW-BA(.*)"))
            return "BPM (arm)";
        else if (getBleDevice().getName().matches("BW-BW1"))
            return "BPM (wrist)";
        return "";
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.BLOOD_PRESSURE_MONITOR.getType();
    }

    @Override
    public void connect() {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // Builds a connection with one write pair and one notify pair, and routes every GATT
        // callback to bleConnectionCallback.
        BLEConnection bleConnection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BPM_CONTROL_SERVICE_UUID, BPM_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BPM_INFO_SERVICE_UUID, BPM_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback).build();
        // The connection is stored before it is registered, because registration reads it back
        // through getBleConnection().
        setBleConnection(bleConnection);
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // Builds the same connection as connect(), except that autoConnect is passed to the
        // builder.
        BLEConnection bleConnection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BPM_CONTROL_SERVICE_UUID, BPM_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BPM_INFO_SERVICE_UUID, BPM_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback).autoConnect(autoConnect).build();
        setBleConnection(bleConnection);
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean uiThread, boolean autoConnect) {
        DebugLog.log(this, 1, "connecting to " + getBleDevice().getName());
        // Builds the same connection again and also passes runOnUIThread to the builder.
        BLEConnection bleConnection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(BPM_CONTROL_SERVICE_UUID, BPM_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(BPM_INFO_SERVICE_UUID, BPM_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.bleConnectionCallback).runOnUIThread(uiThread).autoConnect(autoConnect).build();
        setBleConnection(bleConnection);
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    //-- API --//

    public void launch() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " launch");
        // Sends only when both readiness checks pass; otherwise the call ends after the log line
        // and posts no event. The null check keeps a nameless device on the default command. The
        // callback reports the reply A frame 0x40 0x01 as MEASUREMENT_STARTED, followed by a
        // BPM_LAUNCH command event.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.launchCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
            else
                getBleConnection().sendCommand(BPMCommand.launchCommand(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void turnOff() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " turn off");
        // Uses the same guard and name test as launch. The reply A frame 0x40 0x02 is reported as
        // a state event followed by a BPM_STOP_OR_TURN_OFF command event.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.turnOffCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
            else
                getBleConnection().sendCommand(BPMCommand.turnOffCommand(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void getHistoryData() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get history data");
        // Uses the same readiness guard, but every device name gets the same command.
        if (isDeviceReady() && isConnectionReady())
            getBleConnection().sendCommand(BPMCommand.getHistoryDataCommand(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
    }

    public void response() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " response");
        // Uses the same readiness guard, and no name-specific variant exists.
        if (isDeviceReady() && isConnectionReady())
            getBleConnection().sendCommand(BPMCommand.responseCommand(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
    }

    public void getBatteryLevel() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get battery level");
        // The callback reads a battery reply from an A frame whose value[3] is 0x30 and whose
        // value[4] holds the nonzero level. That level is posted twice: once as a
        // BPMDeviceInfoEvent and once as BPM_GET_BATTERY_LEVEL under KEY_BATTERY_LEVEL.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.getBatteryLevelCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
            else
                getBleConnection().sendCommand(BPMCommand.getBatteryLevelCommand(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void getSerialNumber() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get serial number");
        // The callback reads the serial number from a B frame whose value[3] is zero, and posts it
        // under BPM_GET_SERIAL_NUMBER.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.getSerialNumberCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
            else
                getBleConnection().sendCommand(BPMCommand.getSerialNumberCommand(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void setMAMMode() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " set MAM mode");
        // Only a device named BW-BT1 gets this command. For any other name, or a null name,
        // nothing is sent. An echoed 0x40 0x10 0x52 frame is reported as BPM_SET_MODE_MAM.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.setMAMModeCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void setSingleMode() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " set single mode");
        // Sent only to BW-BT1, like setMAMMode. An echoed 0x40 0x11 0x53 frame is reported as
        // BPM_SET_MODE_SINGLE.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.setSingleModeCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void getMode() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get mode");
        // Sent only to BW-BT1. Either mode reply is posted as BPM_GET_MODE, with MAM or SINGLE
        // under KEY_BPM_MODE.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.getModeCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void setSystemClock(long timestamp) {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " set system clock " + new Date(timestamp).toString());
        // The timestamp is in milliseconds, and BPMCommand turns it into bytes. Only BW-BT1 gets
        // the command, and an echoed 0x40 0x81 0xC3 frame is reported as BPM_SET_SYSTEM_CLOCK.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.setSystemClockCommand_BW_BT1(timestamp), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    public void getSystemClock() {
        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get system clock");
        // Sent only to BW-BT1. The reply comes back as a C frame that the callback turns into
        // KEY_TIMESTAMP.
        if (isDeviceReady() && isConnectionReady()) {
            if (getBleDevice().getName() != null && getBleDevice().getName().equalsIgnoreCase("BW-BT1"))
                getBleConnection().sendCommand(BPMCommand.getSystemClockCommand_BW_BT1(), 1, BPM_CONTROL_CHARACTERISTIC_UUID);
        }
    }

    //-- Observer --//

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            String deviceAddress = getBleDevice().getAddress();
            // Captured once on arrival, so the measurement carries the time the frame was
            // received.
            long bleEventDate = System.currentTimeMillis();

            if (value[2] == BPM_DATA_LENGTH_B) {
                // A nonzero value[3] means a finished measurement; zero means the serial number
                // reply.
                if (value[3] != BPM_REAL_TIME_PRESSURE) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement succeeded");
                    // Systolic pressure spans two bytes, high byte first. For example,
                    // value[8]=0x00 and value[9]=0x78 give 0*256+120 = 120.
                    int systolicPressure = (Tool.uint(value[8]) * 256) + Tool.uint(value[9]);
                    int diastolicPressure = Tool.uint(value[10]);
                    int rateOfPulse = Tool.uint(value[11]);
                    // The flag is true only when value[12] is exactly 1.
                    boolean flagFAR = (value[12] == 1);

                    // The state event is posted before the measurement event, so listeners see
                    // success before the data arrives.
                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_SUCCEEDED, BPMState.BPMStateSuccess);
                    bleCenter.postBLEEvent(bleEvent);

                    BPMData bpmData = new BPMData(deviceAddress, bleEventDate, systolicPressure, diastolicPressure, rateOfPulse, flagFAR);
                    BPMMeasurementEvent bleDataEvent = new BPMMeasurementEvent(bpmData);
                    bleCenter.postBLEEvent(bleDataEvent);
                } else {
                    // The seven bytes value[6..12] become fourteen uppercase hex digits, two per
                    // byte.
                    String serialNumber = String.format(Locale.getDefault(), "%02X%02X%02X%02X%02X%02X%02X", Tool.uint(value[6]), Tool.uint(value[7]), Tool.uint(value[8]), Tool.uint(value[9]), Tool.uint(value[10]), Tool.uint(value[11]), Tool.uint(value[12]));

                    // The last digit is dropped. For example, bytes 01 23 45 67 89 AB CD give
                    // 0123456789ABCD and then 0123456789ABC, and that same string feeds both
                    // events below.
                    BPMDeviceInfo bpmInfo = new BPMDeviceInfo(deviceAddress, System.currentTimeMillis(), serialNumber.substring(0, serialNumber.length() - 1));
                    BPMDeviceInfoEvent bleDeviceInfoEvent = new BPMDeviceInfoEvent(deviceAddress, bpmInfo);
                    bleCenter.postBLEEvent(bleDeviceInfoEvent);

                    SerialNumber object = new SerialNumber(serialNumber.substring(0, serialNumber.length() - 1));
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("KEY_SERIAL_NUMBER", object);
                    // Wrapped in SerialNumber under KEY_SERIAL_NUMBER as the reply to the serial
                    // number command.
                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_GET_SERIAL_NUMBER, 0, result);
                    bleCenter.postBLEEvent(bleCommandEvent);
                }
            }

            if (value[2] == BPM_DATA_LENGTH_A) {
                // Branch order matters here. The exact 0x40 codes are tried before the pressure
                // test, and the exact low battery code comes before the general battery level
                // branch.
                if (value[3] == BPM_BT_LAUNCH[0] && value[4] == BPM_BT_LAUNCH[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement started");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_STARTED, BPMState.BPMStateStart);
                    bleCenter.postBLEEvent(bleEvent);

                    // A launch confirmation posts both a state change and a command reply.
                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_LAUNCH, 0);
                    bleCenter.postBLEEvent(bleCommandEvent);
                } else if (value[3] == BPM_BTN_LAUNCH[0] && value[4] == BPM_BTN_LAUNCH[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement started by physical button");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_STARTED_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnButtonStart);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_BT_STOP_OR_TURN_OFF[0] && value[4] == BPM_BT_STOP_OR_TURN_OFF[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement stopped by physical button");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnBTStopOrTurnOff);
                    bleCenter.postBLEEvent(bleEvent);

                    // The command reply follows the state event, as it does for launch.
                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_STOP_OR_TURN_OFF, 0);
                    bleCenter.postBLEEvent(bleCommandEvent);
                } else if ((value[3] & 0xF0) == BPM_REAL_TIME_PRESSURE) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement in progress");
                    HashMap<String, Object> result = new HashMap<>();
                    // The low nibble and value[4] form a 12-bit value from 0 to 4095. For example,
                    // value[3]=0x01 and value[4]=0x2C give 1*256+44 = 300.
                    result.put("KEY_PRESSURE", ((value[3] & 0x0F) * 256) + Tool.uint(value[4]));
                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_IN_PROGRESS, BPMState.BPMStateInProgress, result);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_BTN_STOP[0] && value[4] == BPM_BTN_STOP[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement stopped by physical button");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnButtonStop);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_FAIL[0] && value[4] == BPM_FAIL[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "measurement failed");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.MEASUREMENT_FAILED, BPMState.BPMStateFailure);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_BTN_TURN_OFF[0] && value[4] == BPM_BTN_TURN_OFF[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "device turned off by physical button");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.DEVICE_TURNED_OFF_BY_PHYSICAL_BUTTON, BPMState.BPMStateOnButtonTurnOff);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_AUTO_TURN_OFF[0] && value[4] == BPM_AUTO_TURN_OFF[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "device turned off itself");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.DEVICE_TURNED_OFF_ITSELF, BPMState.BPMStateAutoTurnOff);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_LOW_BATTERY[0] && value[4] == BPM_LOW_BATTERY[1]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " state" + " -> " + "device low battery level");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMStateEvent.BPMState.DEVICE_LOW_BATTERY_LEVEL, BPMState.BPMStateLowBatteryLevel);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_LOW_BATTERY[0]) {
                    if (value[4] != BPM_LOW_BATTERY[1]) {
                        DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " " + "received battery level");

                        BPMDeviceInfo bpmInfo = new BPMDeviceInfo(getBleDevice().getAddress(), System.currentTimeMillis(), Tool.uint(value[4]));
                        bleCenter.postBLEEvent(new BPMDeviceInfoEvent(getBleDevice().getAddress(), bpmInfo));

                        HashMap<String, Object> result = new HashMap<>();
                        result.put("KEY_BATTERY_LEVEL", Tool.uint(value[4]));
                        bleCenter.postBLEEvent(new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_GET_BATTERY_LEVEL, 0, result));
                    }
                } else if (value[3] == BPM_SET_MAM_MODE[0] && value[4] == BPM_SET_MAM_MODE[1] && value[5] == BPM_SET_MAM_MODE[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " set mode: MAM");

                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_SET_MODE_MAM, 0);
                    bleCenter.postBLEEvent(bleCommandEvent);

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMState.BPMStateOnBTSwitchModeMAM);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_SET_SINGLE_MODE[0] && value[4] == BPM_SET_SINGLE_MODE[1] && value[5] == BPM_SET_SINGLE_MODE[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " set mode: single");

                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_SET_MODE_SINGLE, 0);
                    bleCenter.postBLEEvent(bleCommandEvent);

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMState.BPMStateOnBTSwitchModeSingle);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_GET_MODE_MAM[0] && value[4] == BPM_GET_MODE_MAM[1] && value[5] == BPM_GET_MODE_MAM[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get mode: MAM");

                    HashMap<String, Object> result = new HashMap<>();
                    result.put("KEY_BPM_MODE", "MAM");
                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_GET_MODE, 0, result);
                    bleCenter.postBLEEvent(bleCommandEvent);
                } else if (value[3] == BPM_GET_MODE_SINGLE[0] && value[4] == BPM_GET_MODE_SINGLE[1] && value[5] == BPM_GET_MODE_SINGLE[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get mode: single");

                    HashMap<String, Object> result = new HashMap<>();
                    result.put("KEY_BPM_MODE", "SINGLE");
                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_GET_MODE, 0, result);
                    bleCenter.postBLEEvent(bleCommandEvent);
                } else if (value[3] == BPM_BTN_SWITCH_MODE_MAM[0] && value[4] == BPM_BTN_SWITCH_MODE_MAM[1] && value[5] == BPM_BTN_SWITCH_MODE_MAM[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " switch mode: MAM");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMState.BPMStateOnButtonSwitchModeMAM);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_BTN_SWITCH_MODE_SINGLE[0] && value[4] == BPM_BTN_SWITCH_MODE_SINGLE[1] && value[5] == BPM_BTN_SWITCH_MODE_SINGLE[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " switch mode: single");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMState.BPMStateOnButtonSwitchModeSingle);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_DISPLAY_INITIALIZATION[0] && value[4] == BPM_DISPLAY_INITIALIZATION[1] && value[5] == BPM_DISPLAY_INITIALIZATION[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " display initialization");

                    BPMStateEvent bleEvent = new BPMStateEvent(deviceAddress, BPMState.BPMStateDisplayInitialization);
                    bleCenter.postBLEEvent(bleEvent);
                } else if (value[3] == BPM_SET_TIME[0] && value[4] == BPM_SET_TIME[1] && value[5] == BPM_SET_TIME[2]) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " set system clock");

                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_SET_SYSTEM_CLOCK, 0);
                    bleCenter.postBLEEvent(bleCommandEvent);
                }
            }

            if (value[2] == BPM_DATA_LENGTH_C) {
                // Only C frames whose value[3] matches BPM_GET_TIME are decoded; any other
                // value[3] is ignored.
                if (value[3] == BPM_GET_TIME) {
                    DebugLog.log(this, 1, "[BPM:" + getBleDevice().getName() + "]" + "(" + getBleDevice().getAddress() + ")" + " get system clock");

                    // The year byte is an offset from 2000. The month is 1-based in the frame, so
                    // 1 is subtracted for Calendar's 0-based months: a month byte of 1 becomes
                    // January.
                    int year = Tool.uint(value[4]) + 2000;
                    int month = Tool.uint(value[5]) - 1;
                    int day = Tool.uint(value[6]);
                    int hour = Tool.uint(value[7]);
                    int minute = Tool.uint(value[8]);

                    Calendar calendar = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
                    // getInstance starts from the current time, so the seconds and, on the next
                    // line, the milliseconds are zeroed. Without this, part of the current time
                    // would leak into a timestamp that should depend only on the five received
                    // fields.
                    calendar.set(year, month, day, hour, minute, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    HashMap<String, Object> result = new HashMap<>();
                    // The milliseconds are computed in the default time zone, so the same frame
                    // gives different timestamps in different zones.
                    result.put("KEY_TIMESTAMP", calendar.getTimeInMillis());
                    BPMCommandStateEvent bleCommandEvent = new BPMCommandStateEvent(deviceAddress, CommandFactory.BLECommand.BPM_GET_SYSTEM_CLOCK, 0, result);
                    bleCenter.postBLEEvent(bleCommandEvent);
                }
            }
        }
    };
}
