/*
 * Reacts to GATT events for a blood pressure device on behalf of one DeviceConnectionTask, reading
 * and updating that task's fields and calling its static helpers. Service discovery, completed
 * reads and enabled notifications each move the task on to its next protocol step through
 * handleWorkingState. Notifications are turned into measurement objects and passed to the task's
 * parse listener. Write completions either advance the time-sync step or report custom-service
 * pushes to the profile manager. On disconnect it chooses between a requested close, a cancelled
 * reconnect and a delayed retry.
 */
package com.calrovia.ble.connect.callback;

import android.util.Log;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.BloodPressureFeature;
import com.calrovia.ble.bean.bmp.BMPErrorData;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.common.DeviceState;
import com.calrovia.ble.common.log.DeviceManager;
import com.calrovia.ble.common.log.model.ConnectLogType;
import com.calrovia.ble.connection.gatt.event.ConnectEvent;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.BmpUuid;
import com.calrovia.ble.protocol.GattUuid;
import com.calrovia.ble.protocol.operation.OperationResult;
import com.calrovia.ble.parser.BloodPressureParser;
import com.calrovia.ble.protocol.state.ProtocolStep;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.util.ByteUtils;

import java.util.UUID;

class BloodPressureGattCallback
        extends BleGattCallback {
    /**
     * Shared connection state such as currentStep, enabled, retryCount, deviceState and connector
     * lives on this task, not on the callback.
     */
    final DeviceConnectionTask handler;

    BloodPressureGattCallback(DeviceConnectionTask task) {
        this.handler = task;
    }

    @Override
    public void onCharacteristicStatusChange(CharacteristicStatus status, boolean success, UUID serviceUuid, UUID characteristicUuid) {
        if (CharacteristicStatus.READ_DONE == status) {
            // Every completed read advances the protocol; only reads from the device information
            // service also notify the listener.
            DeviceConnectionTask.handleWorkingState(this.handler, this.handler.nextStep());
            if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(serviceUuid)) {
                this.handler.parseListener().onDeviceInfoRead(this.handler.device);
            }
        } else if (CharacteristicStatus.ENABLE_DONE == status) {
            // Records on the task that notifications are on before moving to the next step.
            this.handler.enabled = true;
            DeviceConnectionTask.handleWorkingState(this.handler, this.handler.nextStep());
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent event) {
        // Success is reported only once services are found; a bare GATT connect only starts
        // discovery.
        DeviceConnectionTask.notifyConnectState(this.handler, DeviceConnectState.CONNECTED_SUCCESS);
        DeviceConnectionTask.handleWorkingState(this.handler, this.handler.nextStep());
    }

    @Override
    public void onGattConnected(String macAddress) {
        this.handler.discoverServices();
    }

    @Override
    public void onConnectionStateChange(String macAddress, DeviceConnectState state) {
        DeviceConnectionTask.notifyConnectState(this.handler, state);
        if (DeviceConnectState.DISCONNECTED == state) {
            if (this.handler.isDisconnectRequested()) {
                DeviceConnectionTask.handleDisconnect(this.handler, DisconnectStatus.REQUEST);
                this.handler.close();
            } else if (!this.handler.canReconnect(3, 2)) {
                String message = "resume scan device[" + this.handler.deviceId + "] ;lastCacheTime:" + this.handler.getLastCacheTime();
                DeviceConnectionTask task = this.handler;
                task.printLogMessage(task.getGeneralLogInfo(task.deviceId, message, ConnectLogType.Cancel_Reconnect, null, true));
                DeviceConnectionTask.handleDisconnect(this.handler, DisconnectStatus.REQUEST);
                this.handler.close();
                this.handler.parseListener().onReconnectCancelled(this.handler.device, this.handler);
            } else if (this.handler.connector != null) {
                this.handler.releaseConnector();
                DeviceManager.getInstance().logAction(this.handler.deviceId, ConnectLogType.Abnormal_Disconnect, true, this.handler.getConnectParam(), null);
                this.handler.deviceState = DeviceState.FREE;
                this.handler.uiHandler.postDelayed(this.handler.timeoutTask, 5000L);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        Object result;
        // On the custom service, the error characteristic becomes a BMPErrorData and any other
        // characteristic is passed on as a hex string; every other service is parsed as a standard
        // measurement.
        if (serviceUuid.equals(BmpUuid.BMPCustomService)) {
            if (characteristicUuid.equals(BmpUuid.BMPMeasurementErrorData))
                result = new BMPErrorData(data);
            else
                result = ByteUtils.toHexString(data);
        } else {
            BloodPressureData pressureData = BloodPressureParser.parseMeasurement(data);
            pressureData.setBroadcastId(this.handler.device.getBroadcastID());
            // retryCount holds the battery byte stored by onCharacteristicRead, so a measurement
            // carries the last battery level read, e.g. 90 after a read of 0x5A.
            pressureData.setBattery(this.handler.retryCount);
            result = pressureData;
        }
        this.handler.parseListener().onMeasurementData(this.handler.device, result);
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data, OperationResult result) {
        // During time sync any write completion advances the step, whatever service it came from.
        if (this.handler.currentStep == ProtocolStep.SYNCING_DEVICE_TIME) {
            DeviceConnectionTask.handleWorkingState(this.handler, this.handler.nextStep());
        } else if (serviceUuid.equals(BmpUuid.BMPCustomService)) {
            // Stays UNKNOWN when the characteristic matches none of the three push
            // characteristics, and that value is still passed on.
            PacketProfile profile = PacketProfile.UNKNOWN;
            if (characteristicUuid.equals(BmpUuid.BMPMeasurementDelete))
                profile = PacketProfile.BMP_PUSH_MEASUREMENT_DELETE;
            if (characteristicUuid.equals(BmpUuid.BMPMeasurementGetLatest))
                profile = PacketProfile.BMP_PUSH_MEASUREMENT_LATEST;
            if (characteristicUuid.equals(BmpUuid.BMPMeasurementTimeInterval))
                profile = PacketProfile.BMP_PUSH_MEASUREMENT_TIME_INTERVAL;
            this.handler.getProfileManager().handlePushPacket(this.handler.deviceId, profile);
        }
    }

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(serviceUuid)) {
            this.handler.handleDeviceInfo(serviceUuid, characteristicUuid, data);
        } else if (BmpUuid.FEATURE.equals(characteristicUuid)) {
            Log.e("LS-BLE", "Blood Pressure Feature >> " + new BloodPressureFeature(data).toString());
        } else if (GattUuid.BATTERY_LEVEL.equals(characteristicUuid)) {
            // Null data leaves the stored level unchanged; only the first byte is used, read
            // unsigned so 0xFF gives 255 rather than -1.
            if (data != null) {
                Log.e("LS-BLE", "Blood Pressure Battery >> " + ByteUtils.toHexString(data));
                this.handler.retryCount = ByteUtils.toUnsignedInt(data[0]);
            }
        }
        // Runs after every read, including feature, battery and unrecognised characteristics, so
        // the operation queue keeps moving.
        this.handler.nextOperation();
    }
}
