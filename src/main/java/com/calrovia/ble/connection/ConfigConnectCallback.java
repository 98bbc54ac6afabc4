/*
 * Drives a Wi-Fi configuration session by turning GATT callbacks into steps of the owning
 * WifiDeviceConnector. Service discovery resolves the protocol and starts the first step, finished
 * reads move to the next step, and each completed write sends the next Wi-Fi chunk. Every handler
 * reads and writes the connector's fields directly, so all shared state lives there. A 0x81 packet
 * carries the configuration result and ends the connection.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.protocol.ProtocolFactory;
import com.calrovia.ble.common.DeviceState;
import com.calrovia.ble.common.log.BleLogger;
import com.calrovia.ble.common.log.DeviceManager;
import com.calrovia.ble.common.log.type.ConnectLogType;
import com.calrovia.ble.protocol.operation.OperationResult;
import com.calrovia.ble.protocol.state.ProtocolStep;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConfigState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.gatt.event.ConnectEvent;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.protocol.connect.BleGattCallback;

import java.util.UUID;

class ConfigConnectCallback extends BleGattCallback {
    /**
     * Connector whose fields this callback changes; every step change goes through its static
     * helpers with this instance.
     */
    final WifiDeviceConnector owner;

    ConfigConnectCallback(WifiDeviceConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean isSuccess, UUID serviceUUID, UUID characteristicUUID) {
        if (CharacteristicStatus.READ_DONE == status) {
            // A finished read means the current step's data has arrived, so the connector moves to
            // whatever nextStep() returns.
            WifiDeviceConnector.executeStep(owner, owner.nextStep());
        } else if (CharacteristicStatus.ENABLE_DONE == status) {
            // The flag is set on every enable, but the sequence only advances when the connector
            // is in the indicate-setup step.
            owner.notificationsEnabled = true;
            if (ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS == owner.protocolStep) {
                WifiDeviceConnector.executeStep(owner, owner.nextStep());
            }
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent event) {
        // The first discovered UUID is kept as the device UUID, and the whole list goes to the
        // factory to resolve the protocol type.
        owner.deviceUuid = (UUID) event.getUuids().get(0);
        owner.protocolType = ProtocolFactory.getInstance().getProtocolType(event.getUuids());
        // A null type means no supported protocol matched the UUIDs, so the session is cancelled
        // instead of started.
        if (owner.protocolType != null) {
            owner.deviceInfo.setProtocolType(owner.protocolType.toString());
            WifiDeviceConnector.notifyConnectState(owner, DeviceConnectState.CONNECTED_SUCCESS);
            BleLogger.log(this, "current discovered service-" + owner.deviceUuid + " ;protocol type-"
                    + owner.protocolType, 3);

            WifiDeviceConnector.executeStep(owner, owner.nextStep());

        } else {
            BleLogger.log(this, "Error,failed to get device protocol..." + event.getUuids().toString(),
                    1);
            WifiDeviceConnector.finishConnection(owner, DisconnectStatus.CANCEL);
        }
    }

    @Override
    public void onActivity(String macAddress) {
        // restart the inactivity timeout
        if (owner.handler != null) {
            // Removing before posting keeps one pending timeout, so each activity moves the
            // deadline to 70000 ms from now.
            owner.handler.removeCallbacks(owner.timeoutTask);
            owner.handler.postDelayed(owner.timeoutTask, 70000L);
        }
    }

    @Override
    public void onConnectStateChanged(String macAddress, DeviceConnectState connectState) {
        WifiDeviceConnector.notifyConnectState(owner, connectState);
        if (DeviceConnectState.DISCONNECTED == connectState) {
            // A disconnect after cancelling is the expected end, so it is reported as requested
            // and the connector is released.
            if (owner.isCancelled()) {
                WifiDeviceConnector.finishConnection(owner, DisconnectStatus.REQUEST);
                owner.release();

            } else {
                // Without a GATT handle the session is already torn down, so nothing more is done.
                if (owner.gatt == null)
                    return;
                owner.clearTimeout();
                if (DeviceState.CONFIG_WIFI_PASSWORD == owner.deviceState) {
                    // If the protocol was waiting for the device to drop the link, the disconnect
                    // completes that step instead of counting as a failure.
                    if (ProtocolStep.WAITING_FOR_DISCONNECT == owner.protocolStep) {
                        WifiDeviceConnector.executeStep(owner, owner.protocolStep);
                    } else {
                        // Any other drop during password configuration is logged as abnormal and
                        // followed by a reconnect attempt; in other device states only the timeout
                        // is cleared.
                        DeviceManager.getInstance().reportDisconnect(owner.device, ConnectLogType.Abnormal_Disconnect,
                                true, owner.getLogTag(), null);
                        owner.retryReconnect();
                    }

                }
            }
        }
    }

    @Override
    public void onDataReceived(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // The first byte selects the packet kind; 0xA0 packets are only logged here.
        if (data[0] == (byte) 0xA0) {
            BleLogger.log(this, "receive push data(0xa0) password—" + DataConverter.toHexString(data), 3);
        } else if (data[0] == (byte) 0x81) {
            // A zero second byte reports success with code 0, and any other value reports failure
            // with code 27; in both cases the connection is then finished.
            if (data[1] == 0) {
                WifiDeviceConnector.notifyConfigResult(owner, owner.deviceInfo, DeviceConfigState.CONFIG_SUCCESS, 0);
            } else {
                WifiDeviceConnector.notifyConfigResult(owner, owner.deviceInfo, DeviceConfigState.CONFIG_FAILURE,
                        27);
            }
            WifiDeviceConnector.finishConnection(owner, DisconnectStatus.CANCEL);
        }
    }

    @Override
    public void onDataWritten(UUID serviceUUID, UUID characteristicUUID, byte[] data, OperationResult result) {
        // Each finished write sends the next chunk, so chunks go out one at a time.
        owner.writeNextWifiChunk();
    }

    @Override
    public void onDataNotified(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        owner.onDataReceived(serviceUUID, characteristicUUID, data);
        owner.awaitNextPacket();
    }
}
