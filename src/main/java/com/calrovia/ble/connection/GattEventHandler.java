/*
 * Receives GATT callbacks for a PairingConnection and turns each one into a move of its pairing
 * flow. Connect success, characteristic status, device-info reads and feature reads either advance
 * the flow with runFlow(nextStep()) or resume it with continueFlow(), while notifications go
 * straight to the packet encoder. Every callback reads and writes the manager's shared state, such
 * as currentStep, handler, ackQueue, characteristicsEnabled and deviceFeature. Disconnects are
 * sorted into three cases: a user cancel, the expected end after WRITE_DISCONNECT (reported as
 * success), or an unexpected drop, which either reports a closed adapter or reconnects.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.flow.ProtocolStep;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.connect.callback.DataPackage;
import com.calrovia.ble.protocol.packet.WriteContext;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.bluetooth.gatt.event.ConnectEvent;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.util.FeatureParser;

import java.util.UUID;

class GattEventHandler extends BleGattCallback
{
    /**
     * The connection whose fields and flow methods every callback uses; this handler keeps no
     * state of its own.
     */
    final PairingConnection manager;

    GattEventHandler(PairingConnection manager) {
        super();
        this.manager = manager;
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void onCharacteristicStatus(CharacteristicStatus state, boolean success, UUID serviceUuid, UUID characteristicUuid) {
        // READ_DONE counts as the end of device-info reading only at the READ_DEVICE_INFO step. A
        // READ_DONE at any other step, and any status other than ENABLE_DONE, just resumes the
        // current flow.
        if (CharacteristicStatus.READ_DONE != state || ProtocolStep.READ_DEVICE_INFO != this.manager.currentStep) {
            if (CharacteristicStatus.ENABLE_DONE == state) {
                PairingConnection pairingConnection = this.manager;
                pairingConnection.printLogMessage(pairingConnection.getGeneralLogInfo(pairingConnection.deviceInfo.getMacAddress(), "enable character complete", ConnectLogType.Warning_Message, null, true));
                // The flag is set before the flow advances, so the step that follows already sees
                // the characteristics as enabled.
                this.manager.characteristicsEnabled = true;
                PairingConnection pairingConnection2 = this.manager;
                pairingConnection2.runFlow(pairingConnection2.nextStep());
                return;
            }
            this.manager.continueFlow();
            return;
        }
        String log = "Read device info complete, deviceInfo=" + this.manager.deviceInfo;
        PairingConnection pairingConnection3 = this.manager;
        pairingConnection3.printLogMessage(pairingConnection3.getGeneralLogInfo(pairingConnection3.deviceInfo.getMacAddress(), log, ConnectLogType.Warning_Message, null, true));
        PairingConnection pairingConnection4 = this.manager;
        pairingConnection4.runFlow(pairingConnection4.nextStep());
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void onConnectSuccess(ConnectEvent connectEvent) {
        // Listeners are told about the connection first, and then the flow moves to its first step
        // after connecting.
        this.manager.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
        PairingConnection pairingConnection = this.manager;
        pairingConnection.runFlow(pairingConnection.nextStep());
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void resetResponseTimeout(String str) {
        // The timer is re-armed only when a handler exists and no reconnect is in progress
        // (reconnectCount is 0).
        if (this.manager.handler == null || this.manager.reconnectCount != 0) {
            return;
        }
        // restart the three-minute timer
        this.manager.handler.removeCallbacks(this.manager.resendTask);
        // Removing the runnable first leaves at most one pending copy, so each call pushes the
        // deadline a full 180000 ms from now.
        this.manager.handler.postDelayed(this.manager.resendTask, 180000L);
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void onConnectStateChanged(String str, DeviceConnectState deviceConnectState) {
        // Every state change is forwarded to listeners before any disconnect handling.
        this.manager.notifyConnectState(deviceConnectState);
        if (DeviceConnectState.DISCONNECTED == deviceConnectState) {
            // A user cancel ends pairing with FAILED_USER_CANCEL and cleans up. When gatt is
            // already null, nothing further is done.
            if (this.manager.isUserCancelled()) {
                this.manager.finishPairing(DisconnectStatus.REQUEST, OperationResult.FAILED_USER_CANCEL);
                this.manager.cleanup();
            } else if (this.manager.gatt == null) {
            } else {
                this.manager.disconnectGatt();
                if (DeviceState.PAIRING == this.manager.deviceState) {
                    // Outside the PAIRING state a disconnect only closes the GATT; while pairing
                    // it is recorded as an abnormal disconnect before the step is checked.
                    DeviceManager.getInstance().recordDisconnect(this.manager.macAddress, ConnectLogType.Abnormal_Disconnect, true, this.manager.currentSession(), null);
                    // a disconnect is only expected after the disconnect command was written
                    if (this.manager.currentStep != ProtocolStep.WRITE_DISCONNECT) {
                        // An unexpected drop with the adapter switched off is reported as
                        // FAILED_BLUETOOTH_CLOSE with no retry; with the adapter on, the
                        // connection reconnects.
                        if (!BluetoothHelper.getInstance().isEnabled()) {
                            PairingConnection pairingConnection = this.manager;
                            pairingConnection.notifyPairResult(pairingConnection.deviceInfo, OperationResult.FAILED_BLUETOOTH_CLOSE);
                            return;
                        }
                        this.manager.reconnect();
                        return;
                    }
                    PairingConnection pairingConnection2 = this.manager;
                    // Reaching this line means the step was WRITE_DISCONNECT, so the drop ends
                    // pairing successfully.
                    pairingConnection2.notifyPairResult(pairingConnection2.deviceInfo, OperationResult.SUCCESS);
                }
            }
        }
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void onCharacteristicNotify(UUID uuid, UUID uuid2, byte[] bArr) {
        // Only the characteristic UUID and the bytes reach the encoder; the service UUID is
        // dropped.
        this.manager.packetEncoder.handleNotify(uuid2, bArr);
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void onCharacteristicWrite(UUID uuid, UUID uuid2, byte[] bArr, WriteContext writeContext) {
        PairingConnection pairingConnection = this.manager;
        pairingConnection.printLogMessage(pairingConnection.getGeneralLogInfo(pairingConnection.macAddress, "onCharacteristicWrite workflow:" + this.manager.currentStep + ",serice uuid:" + BleStringUtils.uuidToString(uuid) + ",characteristic uuid:" + BleStringUtils.uuidToString(uuid2), ConnectLogType.Warning_Message, null, true));
        // Write completion is signalled before any check, so writes to the ack characteristic also
        // release the write pipeline.
        this.manager.onWriteCompleted();
        // Writes to the A6 write-ack characteristic are not matched against ackQueue.
        if (uuid2.equals(BleUuids.DEVICE_A6_WRITE_ACK_UUID)) {
            return;
        }
        // The head package is peeked, not removed, so it stays queued for a resend. When it
        // accepts these written bytes, cancelResendTask is posted 3000 ms later.
        DataPackage dataPackage = (DataPackage) this.manager.ackQueue.peek();
        if (dataPackage != null && dataPackage.receiveChunk(bArr)) {
            PairingConnection pairingConnection2 = this.manager;
            pairingConnection2.printLogMessage(pairingConnection2.getGeneralLogInfo(pairingConnection2.macAddress, "write command completed, 3s resend", ConnectLogType.Warning_Message, null, true));
            this.manager.handler.postDelayed(this.manager.cancelResendTask, 3000L);
        }
    }

    @Override // com.calrovia.ble.protocol.connect.BleGattCallback
    public void onCharacteristicRead(UUID uuid, UUID uuid2, byte[] value) {
        // Reads from the device-info service are decoded through the manager and only resume the
        // current step. A feature read is parsed into deviceFeature before the flow advances.
        // Reads of any other characteristic are ignored.
        if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(uuid)) {
            this.manager.onCharacteristicNotify(uuid, uuid2, value);
            this.manager.continueFlow();
        } else if (BleUuids.DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID.equals(uuid2)) {
            this.manager.deviceFeature = FeatureParser.parseFeature(value);
            PairingConnection pairingConnection = this.manager;
            pairingConnection.runFlow(pairingConnection.nextStep());
            String log = "R<<feature<< " + DataConverter.bytesToHex(value) + ",feature=" + this.manager.deviceFeature;
            PairingConnection pairingConnection2 = this.manager;
            pairingConnection2.printLogMessage(pairingConnection2.getGeneralLogInfo(pairingConnection2.macAddress, log, ConnectLogType.Read_Character, BleStringUtils.uuidToString(uuid2), true));
        }
    }
}
