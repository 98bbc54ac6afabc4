/*
 * Dispatches GATT events for an A3-family device into the shared BleDeviceSession. That session
 * holds the current step, protocol type, device state and handler, which each callback reads and
 * updates. Once services are discovered, the protocol type is resolved and the session starts
 * running steps. Completed read, enable, write and read-data events then advance it through
 * getNextStep/runStep, advanceState or processQueue. Pushed notifications are split by their first
 * byte into random-number, user-info and measurement packets, and measurement packets go to the
 * session's handler. Unrequested disconnects are logged and release the link, then either end the
 * upload or schedule a reconnect.
 */
package com.calrovia.ble.connect.callback;

import android.os.Message;

import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.connect.ProtocolManager;
import com.calrovia.ble.connect.operation.OperationResult;
import com.calrovia.ble.connect.flow.ProtocolStep;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.gatt.event.ConnectEvent;
import com.calrovia.ble.utils.DataConverter;
import com.calrovia.ble.utils.UserInfoParser;

import java.util.UUID;

/**
 * 与A3设备通讯操作事件回调
 */
class A3DeviceCallback extends BleGattCallback {

    /**
     * Session whose fields this callback changes directly; every event below is routed to it, and
     * the callback keeps no state of its own.
     */
    final BleDeviceSession workflow;

    A3DeviceCallback(BleDeviceSession workflow) {
        this.workflow = workflow;
    }

    /**
     * Only READ_DONE and ENABLE_DONE are acted on; other statuses are ignored. On READ_DONE, a
     * SYNCING session first tells the listener onSyncStart, so that notice comes before the step
     * it triggers runs.
     */
    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean response, UUID service, UUID characteristic) {
        if (CharacteristicStatus.READ_DONE == status) {//查询设备信息完毕

            if (DeviceState.SYNCING == workflow.deviceState) {//同步数据手动触发

                if (workflow.getMeasuringListener() != null)
                    workflow.getMeasuringListener().onSyncStart(workflow.deviceInfo);
            }
            ProtocolStep nextStep = workflow.getNextStep();
            workflow.runStep(nextStep);

        } else if (CharacteristicStatus.ENABLE_DONE == status) {//indicate使能完毕
            // The flag is set before handleCharacteristicStatus is called, so any check of it
            // during that call already reads true.
            workflow.characteristicEnabled = true;
            workflow.handleCharacteristicStatus(status);
        }
    }


    /**
     * The first discovered service UUID becomes the session's service, and the whole list is used
     * to match a protocol type. If nothing matches, the session ends with CANCEL, no
     * connected-success state is reported and no step starts.
     */
    @Override
    public void onServicesDiscovered(ConnectEvent connectEvent) {

        workflow.serviceUuid = (UUID) connectEvent.getUuids().get(0);
        //判断设备协议类型
        workflow.protocolType = ProtocolManager.getInstance().findProtocolType(connectEvent.getUuids());
        if (workflow.protocolType != null) {
            workflow.deviceInfo.setProtocolType(workflow.protocolType.toString());
        } else {
            //未能匹配的蓝牙协议类型
            BleLogger.log(this, "Error,failed to get device protocol..." + connectEvent.getUuids().toString(), 1);
            //发现服务失败，断开连接
            workflow.handleDisconnect(DisconnectStatus.CANCEL);
            return;
        }
        // Success is reported only after the protocol type is known; the first protocol step is
        // started right after.
        workflow.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
        BleLogger.log(this, "current discovered service-" + workflow.serviceUuid + " ;protocol type-" + workflow.protocolType, 3);
        ProtocolStep nextStep = workflow.getNextStep();
        workflow.runStep(nextStep);

    }

    /**
     * Any failure reported by the GATT layer resets the whole session.
     */
    @Override
    public void onFailure(String error) {
        workflow.reset();
    }

    /**
     * Every state change is forwarded first, and only DISCONNECTED gets more handling. A requested
     * disconnect finishes with REQUEST status. An unrequested one with a non-null connector is
     * treated as abnormal. With no connector, nothing further happens.
     */
    @Override
    public void onConnectStateChanged(String address, DeviceConnectState connectStatus) {

        workflow.notifyConnectState(connectStatus);

        //设备连接状态
        if (DeviceConnectState.DISCONNECTED == connectStatus) {

            if (workflow.isDisconnectRequested()) {//主动断开完毕
                workflow.handleDisconnect(DisconnectStatus.REQUEST);
                workflow.disconnect();
            } else if (workflow.connector != null) {//非正常断开

                // The drop is logged with the session's status text before release() runs, so the
                // log holds the state at the moment of the drop.
                ConnectLogType logType = ConnectLogType.Abnormal_Disconnect;
                String log = workflow.getStatusLog();
                DeviceManager.getInstance().addLog(workflow.deviceAddress, logType, true, log, null);
                //断开蓝牙连接
                workflow.release();
                // For A3_3 devices dropped while the start-measure command step was current, the
                // handler receives a message with arg1 1 and obj true. This is sent in addition to
                // whichever branch below runs.
                if (ProtocolType.A3_3 == workflow.protocolType && workflow.currentStep == ProtocolStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
                    Message msg = workflow.handler.obtainMessage();
                    msg.arg1 = 1;
                    msg.obj = true;
                    workflow.handler.sendMessage(msg);
                }
                // A drop during result processing ends the session and reports the upload as
                // complete to the listener, if one is registered.
                if (ProtocolStep.PROCESSING_UPLOADED_RESULTS == workflow.currentStep) {
                    workflow.handleDisconnect(DisconnectStatus.REQUEST);
                    workflow.disconnect();
                    if (workflow.getMeasuringListener() != null)
                        workflow.getMeasuringListener().onUploadComplete(workflow.deviceInfo, workflow);
                } else {
                    // In every other step the session goes back to FREE and reconnectTask runs
                    // 5000 ms later. For example, a drop during device-info reading retries five
                    // seconds afterwards.
                    workflow.deviceState = DeviceState.FREE;
                    workflow.handler.postDelayed(workflow.reconnectTask, 5000);
                }
            }
        }
    }

    /**
     * The first byte picks the packet type. 0xA1 is stored through saveRandomNumber, and 0xC0 is
     * parsed into a WeightUserInfo for the listener; both return early. Any other first byte is
     * treated as uploaded measurement data.
     */
    @Override
    public void onNotifyReceived(UUID service, UUID characteristic, byte[] data) {

        if (data[0] == (byte) 0xA1) {//随机数
            BleLogger.log(this, "receive push data(0xa1) random—" + DataConverter.toHexString(data), 3);
            workflow.saveRandomNumber(data);
            return;
        } else if (data[0] == (byte) 0xC0) {  //用户信息
            BleLogger.log(this, "receive push data(0xc0) user info—" + DataConverter.toHexString(data), 3);
            WeightUserInfo userInfo = UserInfoParser.parseUserInfo(data);
            if (workflow.getMeasuringListener() != null)
                workflow.getMeasuringListener().onUserInfo(workflow.deviceInfo, userInfo, PacketProfile.A3_PRODUCT_USER_INFO);
            return;
        }
        BleLogger.log(this, "measurement data is being uploaded.", 3);

        // The characteristic UUID and raw bytes are wrapped and sent to the session handler with
        // arg1 2, so parsing runs on the handler's looper rather than inside this callback.
        HandlerMessage message = new HandlerMessage();
        message.setCharacteristicName(characteristic);
        message.setData(data);
        Message msg = workflow.handler.obtainMessage();
        msg.arg1 = 2;
        msg.obj = message;
        workflow.handler.sendMessage(msg);

    }

    /**
     * Every write completion advances the session state, whatever the result; the written bytes
     * and result are not inspected.
     */
    @Override
    public void onWriteComplete(UUID service, UUID characteristic, byte[] data, OperationResult result) {

        //下一步
        workflow.advanceState();
    }

    /**
     * The read response is handled before the queue is polled, so the next queued operation starts
     * only after this one is processed.
     */
    @Override
    public void onReadData(UUID service, UUID characteristic, byte[] data) {

        workflow.handleNotify(service, characteristic, data);

        //查询下一条待处理队列数据
        workflow.processQueue();
    }
}
