/*
 * Keeps a GATT connection to a device so that phone-call and notification pushes can be written to
 * it. Either connect overload accepts the request only while the worker is FREE, resets the push
 * state and passes the address, the task queue and stateCallback to the base connectDevice. Push
 * commands arrive through onPushCommand, which forwards them only while connectState is
 * CONNECTED_SUCCESS. handlePushCommand then checks permission and notifyEnabled and queues packets
 * for the write characteristic before flushing them. reconnect retries with whichever overload was
 * used last and reports failure through reportProcessResult.
 */
package com.calrovia.ble.connect.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.ProcessListener;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.LogInfo;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.device.BleUuids;
import com.calrovia.ble.device.PermissionChecker;
import com.calrovia.ble.device.parser.MessageParser;
import com.calrovia.ble.device.result.OperationResult;
import com.calrovia.ble.device.step.ProtocolStep;
import com.calrovia.ble.device.step.QueueFactory;
import com.calrovia.ble.device.worker.BaseWorker;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.adapter.BleAdapterManager;
import com.calrovia.ble.adapter.gatt.task.GattTask;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class MessageWorker extends BaseWorker {

    /**
     * Passed to every connectDevice call this worker makes, so the same callback instance serves
     * the first connection and every reconnect; it is built with this, so it holds a reference
     * back to the worker.
     */
    private BleGattCallback stateCallback = new PedometerLinkCallback(this);
    /**
     * Handed to PermissionChecker together with gattServiceType and the push type, and shown in
     * the log when permission is refused.
     */
    ProtocolType protocol;

    /**
     * Remembered by the BluetoothDevice overload of connect so that reconnect can pass the same
     * device again.
     */
    private BluetoothDevice device;

    /**
     * Set true by the BluetoothDevice overload and false by the address overload. reconnect uses
     * it to choose which overload to call again, and resetOnDisconnect clears it.
     */
    private boolean connectingByDevice;

    /**
     * The secure flag from the last device-based connect, replayed on reconnect.
     */
    private boolean secureConnect;

    /**
     * Counts reconnect attempts since the last resetOnDisconnect; reconnect refuses once it
     * reaches 2.
     */
    private int reconnectCount;

    /**
     * Parsed from deviceInfo on each connect. ProtocolType.valueOf throws IllegalArgumentException
     * when the string matches no constant, and NullPointerException when it is null.
     */
    ProtocolType deviceProtocol;

    /**
     * Gates both kinds of push write. It is cleared when a connect starts, at the
     * SET_INDICATE_FOR_CHARACTERISTICS step and on disconnect.
     */
    boolean notifyEnabled;

    /**
     * initialize runs right after super(key) with the same key. The connection fields then start
     * with no retry count, no device mode and no tasks.
     */
    public MessageWorker(String key, LsDeviceInfo deviceInfo, Context ctx) {
        super(key);
        super.initialize(key, deviceInfo, ctx);
        this.reconnectCount = 0;
        this.secureConnect = false;
        this.connectingByDevice = false;
        this.lastTask = null;
        this.currentTask = null;
        this.notifyEnabled = false;
    }

    /**
     * Resets state and timers before looking at the listener, so the worker is reset even when
     * nobody is told. The result passed on is always false, because every caller reaches it on a
     * failure path.
     */
    private void reportProcessResult() {
        resetState();
        resetTimers();
        if (this.processListener == null) {
            LogInfo log = getGeneralLogInfo(super.deviceKey, "failed to callback message process result...", ConnectLogType.Warning_Message, null, true);
            this.printLogMessage(log);
            return;
        }
        processListener.onProcessResult(this, false);
    }

    /**
     * Drives the protocol steps for this worker. A null step is only logged, and any step not
     * handled here ends the connection with CANCEL.
     */
    private void executeNextStep(ProtocolStep nextStep) {
        if (nextStep == null) {
            LogInfo log = getGeneralLogInfo(null, "failed to execute next step,is null..", ConnectLogType.Warning_Message, null, true);
            this.printLogMessage(log);
            return;
        }

        switch (nextStep) {

            case READ_DEVICE_INFO: {
                // This worker does not read device info, so it moves straight on by recursing with
                // the step that follows.
                executeNextStep(this.getNextStep());
                break;
            }
            case SET_INDICATE_FOR_CHARACTERISTICS: {
                // Clears the pending packet, the ack wait and the notify gate before any
                // characteristic is set up, so no push can be written during this step.
                pendingPacket = null;
                notifyEnabled = false;
                ackPending = false;
                this.gattServiceType = GattServiceType.ALL;
                // The request queue is built from the helper's discovered services filtered by
                // CALL_SERVICE and is sent with no task.
                Queue queue = BleStringUtils.buildQueue(this.gattHelper.getServices(), GattServiceType.CALL_SERVICE);
                this.sendRequest(null, queue);
                break;
            }
            case WAITING_TO_RECEIVE_DATA: {
                BleLogger.log(this, "waiting to receive the measure data ...", 2);
                break;
            }
            default: {
                String errorMessage = "undefine next step:" + getStepName();
                LogInfo log = getGeneralLogInfo(deviceKey, errorMessage, ConnectLogType.Warning_Message, null, true);
                printLogMessage(log);
                // CANCEL is not REQUEST, so resetOnDisconnect also runs handleDisconnect.
                resetOnDisconnect(DisconnectStatus.CANCEL);
            }

        }
    }

    /**
     * For RINGING, MessageParser splits the number into message strings, and each one is turned
     * into bytes and queued with sendPacket. flushPending runs once, after all of them are queued.
     * A null list sends nothing and only logs. Every other phone state sends the fixed six-byte
     * packet. All packets go to the same service and write characteristic.
     */
    private void sendCallNotification(String callNumber, PhoneState state) {
        UUID servUuid = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
        UUID charUuid = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
        PacketProfile requestType = PacketProfile.PUSH_CALL_MESSAGE;
        OperationResult resultType = OperationResult.RESPONSE_CALL_MESSAGE;
        if (state == PhoneState.RINGING) {
            List<String> callMessages = MessageParser.getCallMessages(callNumber);
            if (callMessages != null) {
                for (String msg : callMessages) {
                    byte[] buffer = DataConverter.toBytes(msg.toCharArray());
                    sendPacket(buffer, servUuid, charUuid, 2, requestType, resultType);
                }
                flushPending();
            } else {
                // The list is null on this branch, so the text ends in the word null.
                BleLogger.log(this, "Warning,failed to send telephony call message to device..reason call message" + callMessages, 1);
            }

        } else {
            // fixed packet for any state other than ringing
            byte[] buffer = new byte[] { 0x01, 0x04, 0x01, 0x02, 0x00, 0x03 };
            sendPacket(buffer, servUuid, charUuid, 2, requestType, resultType);
            flushPending();
        }

    }

    /**
     * Synchronizes on the worker, the same monitor handlePushCommand holds when it calls this, so
     * the nested lock is simply re-entered.
     */
    private void sendPushPacket(byte[] data, boolean ancs, PacketProfile requestType, OperationResult resultType) {
        synchronized (this) {
            sendPacket(data, BleUuids.PEDOMETER_ANCS_SERVICE_UUID, BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID, 2, requestType, resultType);
            flushPending();
        }
    }

    /**
     * Checks permission first, and on refusal reports error code 8 to the push handler. Only ANCS
     * and call pushes are written, and both need notifyEnabled. Any other permitted push type is
     * dropped with no packet and no error.
     */
    private void handlePushCommand(BasePushMessage pushCommand) {
        synchronized (this) {
            PacketProfile requestType = pushCommand.getPushType();
            if (PermissionChecker.checkPermission(this.protocol, this.gattServiceType, requestType)) {

                if (PacketProfile.PUSH_ANCS_MESSAGE == requestType) {// ANCS信息
                    if (this.notifyEnabled) {
                        this.sendPushPacket(pushCommand.getPushData(), true, requestType, OperationResult.RESPONSE_CALL_MESSAGE);
                    } else {
                        LogInfo log = getGeneralLogInfo(deviceKey, "no permission to send ancs message to device,characteristic no enable...", ConnectLogType.Warning_Message, null, true);
                        this.printLogMessage(log);
                    }
                } else if (PacketProfile.PUSH_CALL_MESSAGE == requestType) {
                    if (this.notifyEnabled) {
                        PhoneStateMessage callCommand = pushCommand.getPhoneStateMessage();
                        // The phone state message supplies both the number and the state, and the
                        // state decides between the split message packets and the fixed packet.
                        this.sendCallNotification(callCommand.getCallNumber(), callCommand.getPhoneState());
                    } else {
                        LogInfo log = getGeneralLogInfo(deviceKey, "no permission to send call message to device,characteristic no enable...", ConnectLogType.Warning_Message, null, true);
                        this.printLogMessage(log);
                    }
                }
            } else {
                String errorMessage = "no permission to write push command to device with protocol =" + this.protocol;
                this.printLogMessage(this.getPrintLogInfo(errorMessage, 1));
                this.getPushHandler().onPushError(super.deviceKey, requestType, 8);
            }
        }
    }

    /**
     * On CONNECTED_FAILED or DISCONNECTED the push service is first marked UNAVAILABLE. While
     * SYNCING in CONNECT_DEVICE or SET_INDICATE_FOR_CHARACTERISTICS, the state listener is then
     * not given the connect state; otherwise it receives the three final states.
     */
    private void onConnectStateChanged(DeviceConnectState connState) {

        notifyConnectState(connState);

        if ((connState == DeviceConnectState.CONNECTED_FAILED) || (connState == DeviceConnectState.DISCONNECTED)) {
            if (getStateListener() != null) {// 清除推送能力
                getStateListener().updateServiceState(deviceKey, CallerServiceState.UNAVAILABLE);
            }

            if (this.deviceState == DeviceState.SYNCING && (this.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS || this.currentStep == ProtocolStep.CONNECT_DEVICE)) {
                return;
            }
        }
        // 通知连接状态变化
        if (connState == DeviceConnectState.CONNECTED_SUCCESS || connState == DeviceConnectState.DISCONNECTED || connState == DeviceConnectState.CONNECTED_FAILED) {
            if (getStateListener() != null) {
                getStateListener().updateConnectState(getDeviceAddress(), connState, this);
            }
        }

    }

    /**
     * Clears timers, the device mode and the retry count. notifyEnabled is cleared, and
     * UNAVAILABLE reported, only when a state listener exists, so without one the flag stays true.
     * A REQUEST status skips handleDisconnect.
     */
    private void resetOnDisconnect(DisconnectStatus disconnectStatus) {

        super.clearTimers();
        this.connectingByDevice = false;
        this.reconnectCount = 0;

        if (notifyEnabled && getStateListener() != null) {
            this.notifyEnabled = false;
            getStateListener().updateServiceState(deviceKey, CallerServiceState.UNAVAILABLE);
        }

        if (DisconnectStatus.REQUEST != disconnectStatus) {
            this.handleDisconnect(disconnectStatus);
        }

    }

    /**
     * Releases resources and closes GATT before the reset. Passing REQUEST keeps handleDisconnect
     * from running for a stop the caller asked for.
     */
    @Override
    public void stop() {
        super.clearTimers();
        releaseResources();
        super.closeGatt();
        this.resetOnDisconnect(DisconnectStatus.REQUEST);
    }

    // 重新连接设备
    @Override
    protected void reconnect() {
        // The checks run in order: adapter off, then exhausted, then retry limit, and each failure
        // reports a failed result. With a starting count of 0, the first two calls make attempts 1
        // and 2; the third call sees 2 and reports failure.
        if (!BleAdapterManager.getInstance().isEnabled()) {
            String errorMessage = "failed to reconnect message worker,bluetooth unavailiable:" + LsBleManager.currentBluetoothState;
            LogInfo log = getSupperLogInfo(super.deviceKey, errorMessage, ConnectLogType.Reconnect_Message, null, false);
            this.printLogMessage(log);
            reportProcessResult();
            return;
        }

        if (isExhausted()) {
            this.resetOnDisconnect(DisconnectStatus.REQUEST);
            releaseResources();
            reportProcessResult();
            return;
        }

        if (this.reconnectCount >= 2) {
            String errorMessage = "no permission to reconnect message worker >>" + this.reconnectCount;
            LogInfo log = getGeneralLogInfo(super.deviceKey, errorMessage, ConnectLogType.Reconnect_Message, null, true);
            this.printLogMessage(log);
            reportProcessResult();
            return;
        }

        this.prepareReconnect();
        this.reconnectCount++;

        String reconnectMsg = "reconnect message worker[" + deviceKey + "]; count=" + this.reconnectCount;
        LogInfo log = getGeneralLogInfo(super.deviceKey, reconnectMsg, ConnectLogType.Reconnect_Message, null, true);
        printLogMessage(log);

        // Each attempt gets a fresh task queue built from deviceInfo rather than reusing the one
        // that failed.
        Queue taskQueue = QueueFactory.createQueue(this.deviceInfo);
        // reconnect
        if (this.connectingByDevice) {
            // The device overload receives the worker's own deviceState, while the address
            // overload is always given SYNCING.
            this.connect(this.device, taskQueue, this.secureConnect, this.deviceState);
        } else {
            this.connect(super.deviceKey, taskQueue, DeviceState.SYNCING);
        }

    }

    @Override
    protected void handleConnectTimeout() {
        // When the adapter is off, the timeout is only logged; otherwise the pending connect is
        // cancelled. Either way, failure is reported.
        if (!BleAdapterManager.getInstance().isEnabled()) {
            String errorMessage = "connection timeout[" + deviceKey + "]; bluetooth unavailiable:" + LsBleManager.currentBluetoothState;
            LogInfo log = getSupperLogInfo(super.deviceKey, errorMessage, ConnectLogType.Reconnect_Message, null, false);
            printLogMessage(log);
        } else {
            LogInfo log = getGeneralLogInfo(super.deviceKey, "failed to create message worker,connection timeout", ConnectLogType.Connect_Timeout, null, true);
            this.printLogMessage(log);

            this.cancelConnect();
        }
        reportProcessResult();
    }

    @Override
    public String getDeviceKey() {
        return super.deviceKey;
    }

    // 连接设备，用作信息推送
    @Override
    public void connect(BluetoothDevice device, Queue taskQueue, boolean secure, DeviceState currentState) {

        // Only a FREE worker accepts the request. A null device, a device with a null address or a
        // null queue is logged and ignored, with no state changed.
        if (DeviceState.FREE != this.deviceState) {
            LogInfo log = getGeneralLogInfo(deviceInfo.getMacAddress(), "failed to send connect device request,status error=" + this.deviceState, ConnectLogType.Warning_Message, null, false);
            this.printLogMessage(log);
            return;
        }
        if (device == null || device.getAddress() == null || taskQueue == null) {
            LogInfo log = getGeneralLogInfo(deviceInfo.getMacAddress(), "failed to send connect device request with BluetoothDevice=" + device, ConnectLogType.Warning_Message, null, false);
            this.printLogMessage(log);

            return;
        }

        // Per-connection push state is reset before connectDevice so that nothing from an earlier
        // link carries over.
        this.gattServiceType = GattServiceType.CALL_SERVICE;
        this.secureConnect = secure;
        this.pendingPacket = null;
        this.ackPending = false;
        this.device = device;
        this.deviceProtocol = ProtocolType.valueOf(deviceInfo.getProtocolType());
        this.connectingByDevice = true;
        this.notifyEnabled = false;
        super.connectDevice(device.getAddress(), taskQueue, stateCallback, currentState);

    }

    @Override
    protected void handleMessage(Message message) {

    }

    /**
     * The listener receives the result reportProcessResult sends; while it is null, failures are
     * only logged.
     */
    @Override
    public void setProcessListener(ProcessListener listener) {
        this.processListener = listener;
    }

    @Override
    public void onPushCommand(final BasePushMessage pushCommand) {

        // A null command or a command with no push type is ignored without any error callback.
        if (pushCommand != null && pushCommand.getPushType() != null) {

            this.printLogMessage(this.getPrintLogInfo("on push command notify with obj >>" + pushCommand.toString(), 3));
            if (DeviceConnectState.CONNECTED_SUCCESS == this.connectState) {
                handlePushCommand(pushCommand);
            } else {
                // Error code 7 is used here for a push that arrives while the worker is not
                // connected.
                this.getPushHandler().onPushError(super.deviceKey, pushCommand.getPushType(), 7);
            }
        }
    }

    /**
     * Address form of connect; unlike the device form, it leaves device and secureConnect
     * untouched.
     */
    @Override
    public void connect(String macAddress, Queue taskQueue, DeviceState currentState) {
        if (DeviceState.FREE != this.deviceState) {
            LogInfo log = getGeneralLogInfo(deviceInfo.getMacAddress(), "failed to send connect device request,status error=" + this.deviceState, ConnectLogType.Warning_Message, null, false);
            this.printLogMessage(log);
            return;
        }
        // BluetoothAdapter.checkBluetoothAddress accepts only colon-separated uppercase hex such
        // as 00:11:22:AA:BB:CC, and it rejects null.
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || taskQueue == null) {
            LogInfo log = getGeneralLogInfo(deviceInfo.getMacAddress(), "failed to send connect device request with address=" + macAddress, ConnectLogType.Warning_Message, null, false);
            this.printLogMessage(log);
            return;
        }

        this.gattServiceType = GattServiceType.CALL_SERVICE;
        this.pendingPacket = null;
        this.ackPending = false;
        this.connectingByDevice = false;
        this.notifyEnabled = false;
        this.deviceProtocol = ProtocolType.valueOf(deviceInfo.getProtocolType());
        super.connectDevice(macAddress, taskQueue, stateCallback, currentState);
    }

    /**
     * This is the same field onPushCommand checks before writing any push.
     */
    @Override
    public DeviceConnectState getConnectState() {
        return connectState;
    }

    @Override
    public DeviceUpgradeStatus getUpgradeStatus() {
        // Callers must handle a null upgrade status from this worker.
        return null;
    }

    @Override
    protected void onResponseEvent(GattTask task) {

    }

    @Override
    public int getReconnectCount() {
        // This is the count reconnect compares against its limit of 2.
        return this.reconnectCount;
    }

    @Override
    protected void onNotifyEvent(GattTask task) {
    }

    @Override
    protected void onRequestEvent(GattTask task) {
    }

}
