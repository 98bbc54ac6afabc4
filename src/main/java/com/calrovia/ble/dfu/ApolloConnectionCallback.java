/*
 * Reacts to GATT events for an ApolloUpgradeConnection by moving its protocol step machine
 * forward. Every handler reads and writes the owner's shared fields (currentStep, protocol,
 * indicateEnabled, authPassed, authNotified, pendingDisable), then hands work back through
 * nextStep and processStep. After the connect event resolves the protocol, a device that is
 * already upgrading goes straight to the upgrade-mode write. Any other device first enables
 * notifications and then waits for enable, auth and pedometer-service results to reach
 * WRITE_UPGRADE_MODE_TO_DEVICE. DFU-service traffic goes to the owner's DFU handlers, and
 * pedometer-service traffic goes to its protocol handler.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.callback.event.ConnectEvent;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.ProtocolResolver;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.protocol.frame.OperationResult;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.util.BleStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ApolloConnectionCallback extends BleGattCallback {


    /**
     * The connection whose step machine and flags every handler reads and writes; this callback
     * keeps no state of its own.
     */
    final ApolloUpgradeConnection owner;

    ApolloConnectionCallback(ApolloUpgradeConnection connection) {
        this.owner = connection;
    }

    @Override
    public void onConnecting(String mac) {

    }

    @Override
    public void onConnectStateChanged(String mac, DeviceConnectState connectState) {
        // The state is recorded before any branch, so the owner already sees DISCONNECTED when the
        // upgrade is finished or a reconnect starts.
        owner.setConnectState(connectState);
        if (DeviceConnectState.DISCONNECTED == connectState) {
            // A drop during an upgrade ends the upgrade instead of retrying; outside an upgrade, a
            // reconnect is tried only while a target device is still set.
            if (owner.isUpgrading()) {
                owner.disconnect(DisconnectStatus.REQUEST);
                owner.finishUpgrade();
            } else {
                if (owner.connectingDevice != null) {
                    owner.reconnect();
                }
            }
        }
    }

    @Override
    public void onCharacteristicStatus(CharacteristicStatus status, boolean isSuccess, UUID service, UUID characteristic) {
        // A disable completion counts only when onConnectEvent armed pendingDisable. Clearing the
        // flag first means a second DISABLE_DONE does not advance the machine again.
        if (CharacteristicStatus.DISABLE_DONE == status && owner.pendingDisable) {
            owner.pendingDisable = false;
            ProtocolStep nextStep = owner.nextStep();
            owner.processStep(nextStep);

        } else if (CharacteristicStatus.ENABLE_DONE == status) {

            // The flag is set before the protocol check so that ApolloLoginCallback.onLoginRequest
            // can see that indications are on when auth arrives later.
            owner.indicateEnabled = true;
            // Once the protocol is already APOLLO_UPGRADE, an enable completion only sets the
            // flag.
            if (ProtocolType.APOLLO_UPGRADE == owner.protocol) {

            } else {

                // If enable completes while the machine sits at the upgrade-mode write, the
                // protocol switches to APOLLO_UPGRADE and the machine moves one step on.
                if (owner.currentStep == ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                    owner.protocol = ProtocolType.APOLLO_UPGRADE;
                    owner.processStep(owner.nextStep());

                } else {
                    if (!owner.indicateEnabled) {
                        return;
                    }

                    // Without auth the flow waits here; onLoginRequest sets authPassed once a
                    // login packet passes its CRC check.
                    if (!owner.authPassed) {
                        return;
                    }

                    // Steps past indication setup. Processing continues here only if that lands on
                    // the upgrade-mode write; any other step is left to the auth and
                    // pedometer-service paths.
                    if (owner.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                        owner.currentStep = owner.nextStep();
                    }

                    if (owner.currentStep != ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) return;

                    owner.processStep(owner.currentStep);
                }


            }

        }

    }

    @Override
    public void onOperationResult(UUID bluetoothService, UUID characteristic, byte[] data, OperationResult result) {
        // Results missing either the service or the characteristic are ignored.
        if (bluetoothService == null || characteristic == null) {
            return;
        }


        // A result on the pedometer service marks the link connected and sets authNotified, which
        // ApolloLoginCallback.onPacket checks before it runs the upgrade-mode step itself.
        if (bluetoothService.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {//from pedometer service
            owner.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            owner.authNotified = true;
            // Steps past the auth response, then runs the upgrade-mode write only if the machine
            // now stands there.
            if (owner.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                owner.currentStep = owner.nextStep();
            }
            if (owner.currentStep == ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                owner.processStep(owner.currentStep);
            }
        } else if (bluetoothService.equals(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {

            owner.handleDfuData(data, characteristic);

        }

    }


    @Override
    public void onConnectEvent(ConnectEvent ce) {
        // Discovery counts as over once the connect event arrives, whatever protocol is resolved.
        owner.discovering = false;
        String srvs = BleStringUtils.toHexString(ce.getServiceData());
        // The advertised service data selects the protocol; UNKNOWN logs the hex and cancels the
        // connection.
        owner.protocol = ProtocolResolver.getInstance().resolve(ce.getServiceData());
        if (owner.protocol == ProtocolType.UNKNOWN) {
            String message = "failed to parse device's proto from " + srvs;
            owner.printLogMessage(owner.getGeneralLogInfo(owner.logKey, message, ConnectLogType.Warning_Message, null, true));
            owner.disconnect(DisconnectStatus.CANCEL);
            return;
        }

        String message = "device's proto=" + owner.protocol + "; services=" + srvs;
        owner.printLogMessage(owner.getSupperLogInfo(owner.logKey, message, ConnectLogType.Data_Parse, null, true));
        owner.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);

        // A device that is already upgrading skips auth: both flags are forced true. The next step
        // must be the upgrade-mode write; otherwise the flow is logged as an error and cancelled.
        if (owner.getUpgradeStatus() == DeviceUpgradeStatus.UPGRADING) {
            ProtocolStep ps = owner.nextStep();
            if (ps == ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                owner.indicateEnabled = true;
                owner.authPassed = true;
                owner.processStep(ps);
            } else {
                message = "failed to enable upgrade service,work flow error >> " + ps;
                owner.printLogMessage(owner.getGeneralLogInfo(owner.logKey, message, ConnectLogType.Program_Exception, null, true));
                owner.disconnect(DisconnectStatus.CANCEL);
            }

        } else {

            // Arms pendingDisable so the next DISABLE_DONE advances the machine, then requests
            // notifications on the single characteristic id "A501".
            owner.pendingDisable = true;
            List<String> characteristicSet = new ArrayList<>();
            characteristicSet.add("A501");
            owner.enableNotifications(characteristicSet, owner.deviceInfo.getDeviceInfo());

        }


    }

    @Override
    public void onDataReceived(UUID service, UUID character, byte[] data) {
        // A null payload is dropped here as well as null ids.
        if (service == null || character == null || data == null) {
            return;
        }
        if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
            // Pedometer data goes to the protocol handler tagged "AA01"; DFU data goes to the
            // owner's notify handler together with the service id.
            owner.protocolHandler.handleData(character, data, "AA01");
        } else if (service.equals(BleUuids.APOLLO_DEVICE_DFU_SERVICE_UUID)) {
            owner.handleDfuNotify(service, character, data);

        }

    }


    @Override
    public void onDataRead(UUID serviceUUID, UUID characteristic, byte[] data) {

    }

}
