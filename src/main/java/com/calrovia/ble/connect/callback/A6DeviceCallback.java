/*
 * Dispatches GATT events for an A6 device into an A6DeviceSession, reading and changing its
 * current step, flags, command queue and handler directly. Service discovery sets the protocol
 * type and starts the next step. Device-info read completion, indicate enabling, feature reads and
 * acknowledged auth or init writes each move the session on, while other events mostly just poll
 * the pending queue. Notifications go straight to the session's packet handler. Command writes are
 * also fed to the queued DataPackage, and a completed command posts the resend task after three
 * seconds.
 */
package com.calrovia.ble.connect.callback;

import android.os.Message;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.connect.BleUuids;
import com.calrovia.ble.connect.ProtocolManager;
import com.calrovia.ble.connect.operation.OperationResult;
import com.calrovia.ble.connect.flow.ProtocolStep;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bluetooth.gatt.event.ConnectEvent;
import com.calrovia.ble.utils.BleStringUtils;
import com.calrovia.ble.utils.DataConverter;
import com.calrovia.ble.utils.FeatureParser;

import java.util.UUID;

/**
 * 与A6设备通讯操作事件回调
 */
class A6DeviceCallback extends BleGattCallback {

    /**
     * Session shared with this callback; its currentStep, authSent and initPacket fields decide
     * here when to advance.
     */
    final A6DeviceSession workflow;

    A6DeviceCallback(A6DeviceSession workflow) {
        this.workflow = workflow;
    }

    /**
     * READ_DONE advances only while the step is READ_DEVICE_INFO. A READ_DONE in any other step
     * falls to the last branch and only polls the queue, as does every status other than
     * ENABLE_DONE.
     */
    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean response, UUID service, UUID characteristic) {

        if (CharacteristicStatus.READ_DONE == status && ProtocolStep.READ_DEVICE_INFO == workflow.currentStep) {//查询设备信息完毕

            String msg = "Read device info complete, deviceInfo=" + workflow.deviceInfo;
            workflow.printLogMessage(workflow.getGeneralLogInfo(workflow.deviceInfo.getMacAddress(), msg, ConnectLogType.Warning_Message, null, true));

            workflow.runStep(workflow.getNextStep());

        } else if (CharacteristicStatus.ENABLE_DONE == status) {//使能完毕

            workflow.printLogMessage(workflow.getSupperLogInfo(workflow.deviceInfo.getMacAddress(), "enable character complete", ConnectLogType.Warning_Message, null, true));

            // The flag is set even when the step is not SET_INDICATE_FOR_CHARACTERISTICS; in that
            // case only the advance is skipped, and the step is logged.
            workflow.characteristicEnabled = true;

            if (workflow.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS)
                workflow.runStep(workflow.getNextStep());
            else {
                String msgErr = "currentWorkingflow err, Workingflow=" + workflow.currentStep;
                workflow.printLogMessage(workflow.getSupperLogInfo(workflow.deviceInfo.getMacAddress(), msgErr, ConnectLogType.Warning_Message, null, true));

            }
        } else {

            //查询下一条待处理队列数据
            workflow.processQueue();
        }
    }


    /**
     * The resolved protocol type is not checked here, and the next step runs straight away.
     */
    @Override
    public void onServicesDiscovered(ConnectEvent connectEvent) {
        //判断设备协议类型
        workflow.protocolType = ProtocolManager.getInstance().resolveProtocolType(connectEvent.getUuids());
        workflow.runStep(workflow.getNextStep());
    }


    @Override
    public void onFailure(String error) {
        workflow.reset();
    }

    @Override
    public void onConnectStateChanged(String address, DeviceConnectState connectStatus) {
        // Every state change is forwarded; on DISCONNECTED the session is cleaned up, and this
        // callback schedules no reconnect.
        workflow.notifyConnectState(connectStatus);
        //设备连接状态
        if (DeviceConnectState.DISCONNECTED == connectStatus) {
            //断开蓝牙连接
            workflow.cleanup();
        }
    }

    @Override

    public void onNotifyReceived(UUID service, UUID characteristic, byte[] data) {
        // Notification bytes are not inspected here; the packet handler receives them together
        // with their characteristic.
        workflow.packetHandler.handleData(characteristic, data);
    }

    @Override
    public void onWriteComplete(UUID service, UUID characteristic, byte[] data, OperationResult result) {

        String msg = "write complete workflow:" + workflow.currentStep + ",serice uuid:" + BleStringUtils.uuidToString(service) + ",characteristic uuid:" + BleStringUtils.uuidToString(characteristic);
        workflow.printLogMessage(workflow.getGeneralLogInfo(workflow.deviceAddress, msg, ConnectLogType.Warning_Message, null, true));

        // An auth or init step advances only if its reply has already been seen, meaning authSent
        // is set or initPacket is present. Here currentStep is assigned before runStep. If the
        // write completes before the reply, the case is only logged and the step stays unchanged.
        if ((workflow.currentStep == ProtocolStep.RECEIVE_AUTH && workflow.authSent) || (workflow.currentStep == ProtocolStep.RECEIVE_INIT && workflow.initPacket != null)) {

            workflow.currentStep = workflow.getNextStep();
            workflow.runStep(workflow.currentStep);
        } else if (workflow.currentStep == ProtocolStep.RECEIVE_AUTH || workflow.currentStep == ProtocolStep.RECEIVE_INIT) {

            workflow.printLogMessage(workflow.getGeneralLogInfo(workflow.deviceAddress, "write complete slower than ACK", ConnectLogType.Warning_Message, null, true));
        }
        //查询下一条待处理队列数据
        workflow.processQueue();

        // Writes to the ACK characteristic are skipped. For any other write, the queue head is
        // cast to DataPackage and given the written bytes, and when receiveChunk returns true,
        // resendTask is posted for 3000 ms. The peek runs after processQueue, so it sees the queue
        // as that call left it.
        if (!characteristic.equals(BleUuids.DEVICE_A6_WRITE_ACK_UUID)) {
            DataPackage dataPackage = (DataPackage) workflow.commandQueue.peek();
            if (dataPackage != null && dataPackage.receiveChunk(data)) {
                workflow.printLogMessage(workflow.getGeneralLogInfo(workflow.deviceAddress, "write command completed, 3s resend", ConnectLogType.Warning_Message, null, true));
                workflow.handler.postDelayed(workflow.resendTask, 3000);
            }
        }
    }

    /**
     * The service is checked before the characteristic. Anything from the device-information
     * service goes to handleNotify and then polls the queue. Reads from characteristics not listed
     * below are ignored.
     */
    @Override
    public void onReadData(UUID service, UUID characteristic, byte[] data) {

        if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(service)) {
            workflow.handleNotify(service, characteristic, data);
            workflow.processQueue();
        } else if (BleUuids.DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID.equals(characteristic)) {

            String Msg = "R<<feature<< " + DataConverter.toHexString(data);

            // The parsed feature is stored before the next step runs, so it is already set when
            // that step starts.
            workflow.feature = FeatureParser.parseFeature(data);
            Msg = Msg + ",feature=" + workflow.feature;
            workflow.printLogMessage(workflow.getGeneralLogInfo(workflow.deviceAddress, Msg, ConnectLogType.Read_Character, BleStringUtils.uuidToString(characteristic), true));
            workflow.runStep(workflow.getNextStep());
        } else if (BleUuids.DEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID.equals(characteristic)) {

            String Msg = "R<<voltage<< " + DataConverter.toHexString(data);
            BleLogger.log(this, Msg, 2);
            DeviceManager.getInstance().addLog(workflow.deviceAddress, ConnectLogType.Read_Response, true, Msg, null);
            // The voltage bytes are logged, the queue is polled, and the raw array goes to the
            // session handler with arg1 3; the step does not advance here.
            workflow.processQueue();
            Message msg = workflow.handler.obtainMessage();
            msg.arg1 = 3;
            msg.obj = data;
            workflow.handler.sendMessage(msg);
        }
    }
}
