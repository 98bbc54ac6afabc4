/*
 * Runs one Bluetooth LE device session as a series of protocol steps, starting a connection with
 * the shared GATT callback and then moving through the step queue one step at a time. advanceState
 * looks at the step that just finished and either starts the next one through setStep or only
 * records it, so that a later device event can start it. setStep carries out a step by writing a
 * command, reading a characteristic or enabling notifications. Pairing needs two things before it
 * moves on: a random number from the device, which saveRandomNumber stores, and completed
 * notification setup. Parsed data and start-measuring results come back through handleMessage on
 * the session handler.
 */
package com.calrovia.ble.connect.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.calrovia.ble.OnStartMeasuringListener;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.bluetooth.gatt.task.GattTask;
import com.calrovia.ble.connect.BleUuids;
import com.calrovia.ble.connect.CharacteristicType;
import com.calrovia.ble.connect.CommandEncoder;
import com.calrovia.ble.connect.packet.OperationResult;
import com.calrovia.ble.parser.DataParser;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.connect.session.BaseDeviceSession;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.connect.step.ProtocolStep;
import com.calrovia.ble.connect.step.QueueBuilder;
import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.SessionListener;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.core.reminder.ReminderManager;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.util.BleStringUtils;

import java.util.Queue;
import java.util.UUID;

public class BleDeviceSession extends BaseDeviceSession {
    /**
     * Passed to super.connect on every connect call, so each connection attempt shares the same
     * callback object.
     */
    private BleGattCallback callback = new A3DeviceCallback(this);
    /**
     * Raised by reconnect and reset to 0 by handleDisconnect; reconnect gives up once it reaches
     * 3.
     */
    private int reconnectCount;
    ProtocolType protocolType;
    // random number received from the device
    private byte[] pairPassword;
    /**
     * When it is nonzero and the session is PAIRING, it replaces byte index 2 of each
     * WRITE_USER_INFO command; resetState sets it back to 0.
     */
    private int pairingCode;
    /**
     * Set by saveRandomNumber. Together with readingDataCompleted, it decides whether a syncing
     * session may move past notification setup.
     */
    private boolean pairingResponsed;
    //  service required to use
    UUID serviceUuid;
    /**
     * Set by setStartMeasuringListener and cleared when the result is delivered; an A3_3 device is
     * sent the start command only while it is true.
     */
    private boolean measuringStarted;

    private OnStartMeasuringListener measuringListener;
    // handle commands 和 data
    private final ParseListener receiveListener = new ReceiveCallback(this);
    /**
     * Rebuilt by resetState on every connect, so no parser state carries over from an earlier
     * connection.
     */
    private DataParser characteristicHandler;

    public BleDeviceSession(String address, LsDeviceInfo deviceInfo, Context context) {
        super(address);
        super.init(address, deviceInfo, context);
        reconnectCount = 0;
        deviceData = null;
        commandBuilder = null;
        measuringStarted = false;
    }

    @Override
    public void onScanResult(BluetoothDevice bluetoothDevice, Queue protocolSteps, boolean isPairDevice, DeviceState deviceState) {
        // not support
    }

    @Override
    public void onSendEvent(GattTask task) {
        // NOT USE
    }

    @Override
    public void onBindEvent(GattTask task) {
        // NOT USE
    }

    /**
     * Called by connect before the link is opened. saveRandomNumber writes into pairPassword
     * without allocating it, so it depends on this fresh four-byte buffer.
     */
    private void resetState() {
        readingDataCompleted = false;
        pairPassword = new byte[4];
        pairingCode = 0;
        pairingResponsed = false;
        characteristicHandler = new DataParser(deviceInfo, receiveListener);
    }

    @Override
    public int getReconnectCount() {
        return reconnectCount;
    }

    /**
     * Tells the listener which stored settings were written, chosen by the device type string.
     * Type "04" reports pedometer user info. Types "02" and "01" report weight user info and then
     * vibration voice. Any other type reports nothing, as does a missing listener.
     */
    private void syncUserInfo() {
        SessionListener listener = this.getListener();
        if (listener != null) {

            String deviceType = deviceInfo.getDeviceType();
            if (deviceType.equals("04")) {
                PedometerUserInfo uinfo = ReminderManager.getInstance().getPedometerUserInfo(deviceInfo, DeviceState.SYNCING);
                if (uinfo == null)
                    return;
                listener.onUserInfoSynced(deviceInfo, uinfo.getDeviceId(),

                        ProductUserInfoType.PEDOMETER_USER_INFO);

            } else if (deviceType.equals("02") || deviceType.equals("01")) {

                WeightUserInfo weightBody = ReminderManager.getInstance().getWeightUserInfo(deviceInfo.getMacAddress());

                if (weightBody != null) {

                    listener.onUserInfoSynced(deviceInfo, weightBody.getDeviceId(),

                            ProductUserInfoType.WEIGHT_USER_INFO);
                }

                // This branch reuses weightBody, so it reports nothing when only a vibration voice
                // setting is stored.
                if (weightBody == null || ReminderManager.getInstance().getVibrationVoice(deviceInfo.getMacAddress()) == null)
                    return;
                listener.onUserInfoSynced(deviceInfo, weightBody.getDeviceId(),

                        ProductUserInfoType.VIBRATION_VOICE);

            } else {

                return;
            }
        }
    }

    @Override
    protected void reconnect() {
        // With Bluetooth unavailable it only logs and returns, so the attempt is not counted.
        if (!BluetoothHelper.getInstance().isBluetoothAvailable()) {
            String message = getSupperLogInfo(address, "failed to reconnect device,bluetooth status error..",
                    ConnectLogType.Reconnect_Message, null, false);
            this.printLogMessage(message);
            return;
        }
        // Starting from 0, the calls that see counts 0, 1 and 2 reconnect, making three attempts;
        // the fourth call lands here. The REQUEST disconnect only stops timers and resets the
        // count, and then the listener is told the reconnect failed.
        if (reconnectCount >= 3) {
            String message = "no permission to reconnect=" + address + "; count=" + reconnectCount;
            this.printLogMessage(this.getGeneralLogInfo(address, message, ConnectLogType.Reconnect_Message, null, true));
            handleDisconnect(com.calrovia.ble.bean.constant.DisconnectStatus.REQUEST);
            this.releaseResources();
            getListener().onReconnectFailed(deviceInfo, this);
            return;
        }
        this.clearQueue();
        // connect refuses to start unless the state is FREE, so it has to be reset before connect
        // is called below.
        this.deviceState = DeviceState.FREE;
        reconnectCount++;
        String message = "reconnect device with count=" + reconnectCount;
        this.printLogMessage(this.getSupperLogInfo(address, message, ConnectLogType.Reconnect_Message, null, true));
        // The queue is always rebuilt as a sync queue in the SYNCING state, whatever state the
        // lost connection had.
        Queue steps = QueueBuilder.buildSyncQueue(deviceInfo);
        this.connect(this.address, steps, DeviceState.SYNCING);
    }

    @Override
    public DeviceUpgradeStatus getUpgradeStatus() {
        return null;
    }

    /*---[ Stepping ]-----------------------------*/

    /**
     * Communication with the device
     */
    final void advanceState() {

        // protocolStep holds the step that just finished. Most branches start the next step at
        // once. Some only store it in protocolStep: the A3 bind step, the step after UTC time on
        // blood-pressure devices, and the step after disconnect. Those wait for a later event to
        // start them.
        if (protocolStep == ProtocolStep.WRITE_XOR_RESULTS) {
            ProtocolStep step = this.nextStep();
            if (step == ProtocolStep.WRITE_BIND_USER_NUMBER) {
                // Characters 4 to 7 of the UUID string are its 16-bit short form, so
                // "0000abcd-..." logs "abcd".
                BleLogger.log(this, "Pro(A3)-Pair,service uuid-" + serviceUuid.toString().substring(4, 8), 3);
                protocolStep = step;
            } else {
                BleLogger.log(this, "Pro(A2)-Pair,service uuid-" + serviceUuid.toString().substring(4, 8), 3);
                this.setStep(step);
            }

        } else if (protocolStep == ProtocolStep.WRITE_USER_INFO) {

            // The listener is told the user info was synced only after its write has finished.
            syncUserInfo();
            this.setStep(this.nextStep());

        } else if (protocolStep == ProtocolStep.WRITE_VIBRATION_VOICE) {
            syncUserInfo();

            this.setStep(this.nextStep());

        } else if (protocolStep == ProtocolStep.WRITE_ALARM_CLOCK) {
            // The listener hears about the alarm clock only when a clock is stored for this device
            // and a listener is set.
            PedometerAlarmClock pedometerAlarmClock = ReminderManager.getInstance().getAlarmClock(deviceInfo, DeviceState.SYNCING);

            SessionListener listener = this.getListener();
            if (listener != null && pedometerAlarmClock != null) {

                listener.onUserInfoSynced(deviceInfo, pedometerAlarmClock.getDeviceId(),

                        ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
            }

            this.setStep(this.nextStep());

        } else if (protocolStep == ProtocolStep.WRITE_UTC_TIME) {
            // write system time
            if (deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
                // blood pressure
                protocolStep = this.nextStep();
            } else {
                this.setStep(this.nextStep());
            }


        } else if (protocolStep == ProtocolStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {

            // A message with arg1 1 and obj true makes handleMessage report success to the
            // start-measuring listener on the handler thread.
            Message message = handler.obtainMessage();
            message.arg1 = 1;
            message.obj = true;
            handler.sendMessage(message);

            this.setStep(this.nextStep());

        } else if (protocolStep == ProtocolStep.WRITE_DISCONNECT) {
            protocolStep = this.nextStep();
        } else {
            this.setStep(this.nextStep());
        }


    }

    /**
     * Carries out the action for one step. Steps that need no I/O here call setStep again straight
     * away with the next step: device info that is not needed, the random-number step, the start
     * command when it does not apply, and the pedometer "done" step. A step with no case cancels
     * the session.
     */
    private void setStep(ProtocolStep step) {

        switch (step) {

            case READ_DEVICE_INFO:
                if (this.needsDeviceInfo()) {
                    super.readCharacteristic(CharacteristicType.READ_DEVICE_INFO_CHARACTERISTIC);
                } else {
                    this.setStep(this.nextStep());
                }
                break;

            case SET_NOTIFY_FOR_CHARACTERISTICS:
            case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:

                // Cleared so that the advance in onCharacteristicStatus waits until notification
                // setup sets it again.
                readingDataCompleted = false;
                super.sendState(null, sessionStates.getNotifyCharacteristics());
                break;

            case PROCESSING_UPLOADED_RESULTS:
                BleLogger.log(this, "Done,data upload finish...", 1);
                // Setting both protocolStep and deviceState to FREE ends the sequence and lets
                // connect accept a new request.
                protocolStep = ProtocolStep.FREE;
                this.deviceState = DeviceState.FREE;

                break;
            case WAITING_TO_RECEIVE_DATA:
                BleLogger.log(this, "waiting to receive the measure data ...", 2);
                break;
            // The random number arrives as a notification handled by saveRandomNumber, so this
            // step sends nothing.
            case RECEIVE_RANDOM_NUMBER:
                this.setStep(this.nextStep());
                break;
            case WRITE_XOR_RESULTS:

                // Without both the stored password and the received bytes the XOR cannot be built,
                // so the session is cancelled.
                if (deviceInfo.getPassword() == null || pairPassword == null) {
                    this.handleDisconnect(DisconnectStatus.CANCEL);
                } else {
                    byte[] xorData = CommandEncoder.xorPassword(deviceInfo.getPassword(), pairPassword);
                    this.writeCommand(xorData);

                }
                break;
            case WRITE_USER_INFO: {
                byte[] data = this.commandBuilder.nextCommand();
                // setting for pairing
                if (DeviceState.PAIRING == deviceState && data != null && data.length > 3 && pairingCode != 0) {
                    data[2] = (byte) pairingCode;
                }
                this.writeCommand(data);
                break;
            }
            case WRITE_ALARM_CLOCK:

                // This step and the write steps after it each send the command that
                // commandBuilder.nextCommand() returns at that point.
                this.writeCommand(commandBuilder.nextCommand());
                break;
            case WRITE_UTC_TIME: {
                byte[] data = commandBuilder.nextCommand();
                this.writeCommand(data);
                break;
            }
            case WRITE_DISCONNECT:
                this.writeCommand(this.commandBuilder.nextCommand());
                break;
            case WRITE_VIBRATION_VOICE: {
                byte[] data = commandBuilder.nextCommand();
                this.writeCommand(data);
                break;
            }
            case WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
                this.writeCommand(commandBuilder.nextCommand());
                break;
            case WRITE_USER_MESSAGE_TO_PEDOMETER: {
                this.writeCommand(commandBuilder.nextCommand());
                break;
            }
            case WRITE_CURRENT_STATE_TO_PEDOMETER:

                this.writeCommand(commandBuilder.nextCommand());
                break;
            case WRITE_TARGET_STATE_TO_PEDOMETER:

                this.writeCommand(commandBuilder.nextCommand());
                break;
            case WRITE_UNIT_CONVERSION_TO_PEDOMETER:

                this.writeCommand(commandBuilder.nextCommand());
                break;
            case WRITE_START_MEASURE_COMMAND_TO_DEVICE:

                // Only an A3_3 device that has a pending start-measuring request gets the one-byte
                // command 88. Otherwise the step is skipped.
                if (ProtocolType.A3_3 == this.protocolType && measuringStarted) {
                    byte[] startCommand = new byte[1];
                    startCommand[0] = 88;
                    this.writeCommand(startCommand);
                } else {
                    this.setStep(this.nextStep());
                }

                break;
            case WRITE_PEDOMETER_USER_INFO_DONE:

                this.syncUserInfo();
                this.setStep(this.nextStep());

                break;
            case WRITE_BROADCAST_ID_ON_SYNC: {
                // The ID is encoded only when it is non-empty; otherwise writeCommand is called
                // with null.
                byte[] cmd = (deviceInfo.getBroadcastID() != null && deviceInfo.getBroadcastID().length() > 0 ?
                CommandEncoder.encodeBroadcastId(deviceInfo.getBroadcastID()) : null);

                this.writeCommand(cmd);
                break;
            }
            default:
                // A step that setStep does not handle ends the session with a CANCEL status.
                this.handleDisconnect(DisconnectStatus.CANCEL);
        }
    }

    @Override
    protected void handleMessage(Message message) {

        // Messages with no payload are ignored, because both branches cast obj.
        if (message == null || message.obj == null) {
            return;
        }
        // A start-measuring result is delivered to the listener at most once: the listener is
        // cleared and measuringStarted is reset, so later messages with arg1 1 find no listener.
        if (1 == message.arg1) {
            boolean resultState = (boolean) message.obj;
            if (this.measuringListener != null) {
                this.measuringStarted = false;
                this.measuringListener.onStartMeasuringResults(address, resultState);
                this.measuringListener = null;
            }
        } else if (2 == message.arg1) {
            // A message with arg1 2 carries raw characteristic bytes and their UUID. DataParser
            // reports what it decodes back through receiveListener.
            HandlerMessage handlerMessage = (HandlerMessage) message.obj;
            byte[] data = (byte[]) handlerMessage.getData();
            UUID uuid = handlerMessage.getCharacteristicName();
            this.characteristicHandler.parseData(data, uuid);
        }

    }

    private void onCharacteristicStatus(CharacteristicStatus status) {

        // On blood-pressure devices, if the next step is the start-measure command, it is only
        // recorded. The session then waits for setStartMeasuringListener.
        if (protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL) {
            ProtocolStep nextStep = this.nextStep();
            if (nextStep == ProtocolStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
                BleLogger.log(this, "waiting for start to measuring,service uuid-" + BleStringUtils.shortUuid(serviceUuid), 3);
                protocolStep = nextStep;
            }
        }
        // Kitchen and generic fat devices only record the next step here and do not start it.
        if (protocolType == ProtocolType.KITCHEN_PROTOCOL || protocolType == ProtocolType.GENERIC_FAT) {
            protocolStep = this.nextStep();
        } else if (deviceState == DeviceState.SYNCING && pairingResponsed && readingDataCompleted) {
            readingDataCompleted = false;

            this.setStep(this.nextStep());
        }
    }

    private void saveRandomNumber(byte[] random) {
        // Byte 0 of the packet is skipped and bytes 1 to 4 are kept, so the packet must be at
        // least five bytes long. For example, {h, r1, r2, r3, r4} gives {r1, r2, r3, r4}.
        pairPassword[0] = random[1];
        pairPassword[1] = random[2];
        pairPassword[2] = random[3];
        pairPassword[3] = random[4];
        pairingResponsed = true;
        // The session advances here only when the notification step is still the current one and
        // setup has already finished. If it has not, onCharacteristicStatus advances later.
        if (DeviceState.SYNCING == deviceState && protocolStep == ProtocolStep.SET_NOTIFY_FOR_CHARACTERISTICS
                && pairingResponsed && readingDataCompleted) {
            this.setStep(this.nextStep());
        }
    }

    private void notifyConnectState(DeviceConnectState state) {
        this.updateConnectState(state);
        // While syncing is still in the connect or notification-setup step, a failed or lost
        // connection updates the stored state but is not reported to the listener.
        if ((DeviceConnectState.CONNECTED_FAILED == state || DeviceConnectState.DISCONNECTED == state) && DeviceState.SYNCING == deviceState && (protocolStep == ProtocolStep.SET_NOTIFY_FOR_CHARACTERISTICS || protocolStep == ProtocolStep.CONNECT_DEVICE)) {
            return;
        }
        if (DeviceConnectState.CONNECTED_SUCCESS == state || DeviceConnectState.DISCONNECTED == state || DeviceConnectState.CONNECTED_FAILED == state) {
            if (this.getListener() != null) {
                // The listener is keyed by the broadcast ID when one is set, and by the device key
                // otherwise.
                String key = getDeviceKey();
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getBroadcastID())) {
                    key = deviceInfo.getBroadcastID();
                }
                this.getListener().onConnectStateChanged(key, state, this);
            }
        }
    }

    /**
     * Must be called before the start-measure step is reached, because setStep reads
     * measuringStarted to decide whether to send the command.
     */
    public void setStartMeasuringListener(OnStartMeasuringListener listener) {
        this.measuringListener = null;
        this.measuringStarted = true;
        this.measuringListener = listener;
    }

    /*---[ Commands for Writing ]-----------------------------*/

    /**
     * Command for Writing
     */
    private void writeCommand(byte[] command) {

        // Locking on this keeps each packet's enqueue and the queue flush together when writes
        // come from more than one thread.
        synchronized (this) {
            this.sendPacket(command, serviceUuid, BleUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, 2,
                    PacketProfile.UNKNOWN, OperationResult.UNKNOWN);
            this.flushQueue();
        }
    }

    /*---[ Disconnect ]-----------------------------*/

    private void handleDisconnect(DisconnectStatus state) {
        // Resetting the count means the next round of reconnects starts again at zero. A REQUEST
        // disconnect, used by disconnect() and by reconnect when it gives up, leaves the
        // disconnect status unchanged.
        this.stopTimers();
        this.reconnectCount = 0;
        if (DisconnectStatus.REQUEST != state) {
            this.updateDisconnectStatus(state);
        }
    }

    @Override
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void onReceiveEvent(GattTask event) {

    }

    @Override
    public void onDataEvent(BasePushMessage msg) {

    }

    @Override
    public void disconnect() {
        // Timers are stopped and resources released before the GATT is closed. After that,
        // handleDisconnect resets the reconnect count.
        this.stopTimers();
        this.releaseResources();
        this.closeGatt();
        this.handleDisconnect(com.calrovia.ble.bean.constant.DisconnectStatus.REQUEST);
    }

    @Override
    public void connect(String address, Queue steps, DeviceState state) {
        // A session that is still busy refuses a new connection, and only a warning is logged.
        if (DeviceState.FREE != this.deviceState) {
            String message = "failed to send connect device request,status error=" + this.deviceState;
            this.printLogMessage(this.getGeneralLogInfo(deviceInfo.getMacAddress(), message, ConnectLogType.Warning_Message, null, false));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address) || steps == null) {
            String message = "failed to send connect device request with address=" + address;
            this.printLogMessage(this.getGeneralLogInfo(deviceInfo.getMacAddress(), message, ConnectLogType.Warning_Message, null, false));
            return;
        }
        // Per-connection state is rebuilt before the link is opened, so pairing data from an
        // earlier attempt cannot leak into this one.
        this.resetState();
        BluetoothDevice bluetoothDevice = BluetoothHelper.getInstance().getRemoteDevice(address);
        // Bonding is requested only for devices that support binding, and only when the adapter
        // returns a device.
        if (bluetoothDevice != null && deviceInfo != null && deviceInfo.isSupportedBinding()) {
            BluetoothHelper.getInstance().bondDevice(bluetoothDevice);
        }
        super.connect(address, steps, callback, state);
    }

    @Override
    public DeviceConnectState getConnectState() {
        return this.connectState;
    }

    @Override
    protected void cancelConnect() {
        // Nothing is cancelled while Bluetooth is unavailable or the device is fully connected;
        // both cases only log.
        if (!BluetoothHelper.getInstance().isBluetoothAvailable()) {
            String message = this.getSupperLogInfo(address, "unhandle connection request,bluetooth status error..",
                    ConnectLogType.Reconnect_Message, null, false);
            this.printLogMessage(message);
            return;
        }
        if (DeviceConnectState.CONNECTED_SUCCESS == this.connectState) {
            String message = "no permission to cancel device connection,state=" + this.connectState;
            this.printLogMessage(this.getAdvancedLogInfo(address, message, ConnectLogType.Warning_Message, null, true));
            return;
        }
        this.closeConnection();
        this.disconnectGatt();
        deviceState = DeviceState.FREE;
        // timeoutTask is scheduled to run 5000 ms after the connection is torn down.
        handler.postDelayed(timeoutTask, 5 * 1000);
    }
}
