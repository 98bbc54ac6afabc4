/*
 * Turns GATT events into steps of a PairingSession: service discovery resolves the protocol and
 * starts the step sequence, finished reads advance it, and each completed write sends the next
 * packet. Incoming packets are dispatched on their first byte to the session's handlers for
 * password, random and user list data, or parsed as user info for the app. Two packet kinds start
 * a reconnect retry and then send an acknowledgement or response. Disconnects during pairing
 * either finish a step that expects them or abort the pairing.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.protocol.ProtocolFactory;
import com.calrovia.ble.common.DeviceState;
import com.calrovia.ble.common.log.BleLogger;
import com.calrovia.ble.common.log.DeviceManager;
import com.calrovia.ble.common.log.type.ConnectLogType;
import com.calrovia.ble.protocol.operation.OperationResult;
import com.calrovia.ble.protocol.state.ProtocolStep;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bluetooth.gatt.event.ConnectEvent;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.util.UserInfoParser;
import com.calrovia.ble.protocol.connect.BleGattCallback;

import java.util.UUID;

class PairingConnectCallback extends BleGattCallback {
    /**
     * Session whose fields each handler reads and writes directly; it holds all state shared
     * between callbacks.
     */
    final PairingSession owner;

    PairingConnectCallback(PairingSession owner) {
        this.owner = owner;
    }

    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean isSuccess, UUID serviceUUID, UUID characteristicUUID) {
        if (CharacteristicStatus.READ_DONE == status) {
            PairingSession.executeStep(owner, owner.nextStep());
        } else if (CharacteristicStatus.ENABLE_DONE == status) {
            // Unlike the Wi-Fi callback, enabling notifications does not advance the step here;
            // the status is passed to the session to act on.
            owner.notificationsEnabled = true;
            PairingSession.notifyCharacteristicStatus(owner, status);
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent event) {
        // The first UUID becomes the device UUID, while the full list decides the protocol type;
        // null means nothing matched, which cancels the session.
        owner.deviceUuid = (UUID) event.getUuids().get(0);
        owner.protocolType = ProtocolFactory.getInstance().getProtocolType(event.getUuids());
        if (owner.protocolType != null) {
            owner.deviceInfo.setProtocolType(owner.protocolType.toString());
            // Connection success is reported only once the protocol is known, and then the first
            // step runs.
            PairingSession.notifyConnectState(owner, DeviceConnectState.CONNECTED_SUCCESS);
            BleLogger
                    .log(this, "current discovered service-" + owner.deviceUuid + " ;protocol type-" + owner.protocolType,
                            3);

            PairingSession.executeStep(owner, owner.nextStep());

        } else {
            BleLogger.log(this, "Error,failed to get device protocol..." + event.getUuids().toString(),
                    1);
            PairingSession.finishConnection(owner, DisconnectStatus.CANCEL);
        }
    }

    @Override
    public void onActivity(String macAddress) {
        // restart the inactivity timeout while no reconnect is running
        if (owner.handler != null && owner.reconnectCount == 0) {
            // Removing before posting keeps one pending timeout, each activity resets it to 70000
            // ms, and while reconnectCount is non-zero the existing timer is left alone.
            owner.handler.removeCallbacks(owner.timeoutTask);
            owner.handler.postDelayed(owner.timeoutTask, 70000L);
        }
    }

    @Override
    public void onConnectStateChanged(String macAddress, DeviceConnectState connectState) {
        PairingSession.notifyConnectState(owner, connectState);
        if (DeviceConnectState.DISCONNECTED == connectState) {
            // A disconnect after cancelling is the expected outcome, reported as requested before
            // the session is released.
            if (owner.isCancelled()) {
                PairingSession.finishConnection(owner, DisconnectStatus.REQUEST);
                owner.release();

            } else {
                // A null GATT handle means the session is already torn down.
                if (owner.gatt == null)
                    return;
                owner.clearTimeout();
                if (DeviceState.PAIRING == owner.deviceState) {
                    // In these two steps the disconnect is part of the protocol, so the current
                    // step is run again to finish it; a drop at any other pairing step is logged
                    // as abnormal and aborts the pairing, and outside pairing only the timeout is
                    // cleared.
                    if (ProtocolStep.PROCESSING_PAIRED_RESULTS == owner.protocolStep
                            || ProtocolStep.WAITING_FOR_DISCONNECT == owner.protocolStep) {
                        PairingSession.executeStep(owner, owner.protocolStep);
                    } else {
                        DeviceManager.getInstance().reportDisconnect(owner.device, ConnectLogType.Abnormal_Disconnect,
                                true, owner.getLogTag(), null);
                        owner.abortPairing();
                    }
                }
            }
        }
    }

    @Override
    public void onDataReceived(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // Dispatch uses only the first byte, and packets with any other first byte are ignored.
        if (data[0] == (byte) 0xA0) {
            BleLogger.log(this, "receive push data(0xa0) password—" + DataConverter.toHexString(data), 3);
            PairingSession.handlePasswordPacket(owner, data);
        } else if (data[0] == (byte) 0xA1) {
            BleLogger.log(this, "receive push data(0xa1) random—" + DataConverter.toHexString(data), 3);
            PairingSession.handleRandomPacket(owner, data);
        } else if (data[0] == (byte) 0x83) {
            BleLogger.log(this, "receive push data(0x83) user list—" + DataConverter.toHexString(data), 3);
            PairingSession.handleUserListPacket(owner, data);
        } else if (data[0] == (byte) 0xc0) {
            BleLogger.log(this, "receive push data(0xc0) user info—" + DataConverter.toHexString(data), 3);
            // The parsed user info reaches the app only if a user callback is registered, and it
            // is tagged with the A3 user-info profile.
            WeightUserInfo oldUserInfo = UserInfoParser.parseUserInfo(data);
            if (owner.getUserCallback() != null) {
                owner.getUserCallback().onUserInfoReceived(owner.deviceInfo, oldUserInfo,
                        PacketProfile.A3_PRODUCT_USER_INFO);
            }
        } else if (data[0] == (byte) 0xc2) {
            // For 0xc2 and 0xc3 a reconnect retry starts first, then the second byte picks the
            // reply value: 1 if it equals 0x01, otherwise 0.
            owner.retryReconnect();
            if (data[1] == ((byte) 0x01)) {
                PairingSession.sendAck(owner, 1);
            } else {
                PairingSession.sendAck(owner, 0);
            }
        } else if (data[0] == (byte) 0xc3) {
            owner.retryReconnect();
            if (data[1] == ((byte) 0x01)) {
                PairingSession.sendResponse(owner, 1);
            } else {
                PairingSession.sendResponse(owner, 0);
            }
        }

    }

    @Override
    public void onDataWritten(UUID serviceUUID, UUID characteristicUUID, byte[] data, OperationResult result) {
        // Each write completion sends the next packet, so writes stay one at a time.
        owner.writeNextPacket();
    }

    @Override
    public void onDataNotified(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        // Notified data goes through the session's receive path, then the session waits for the
        // next packet.
        owner.onDataReceived(serviceUUID, characteristicUUID, data);
        owner.awaitNextPacket();
    }
}
