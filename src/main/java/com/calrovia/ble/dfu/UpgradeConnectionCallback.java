/*
 * Drives an UpgradeConnection's step machine from GATT events. The connect event resolves the
 * protocol from service data. UPGRADE starts the next step at once; any other protocol enables
 * notifications and arms disableIndicatePending so that a later DISABLE_DONE moves on. Enable
 * completions step past indication setup toward the start-DFU command (UPGRADE) or, once
 * authPassed is set, the upgrade-mode write. DFU-service notifications are read by their first two
 * bytes, which advance steps, flag firmware validation or request file data.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.callback.event.ConnectEvent;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.ProtocolResolver;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.protocol.frame.OperationResult;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class UpgradeConnectionCallback extends BleGattCallback {


    /**
     * The connection whose shared flags and step machine every handler updates.
     */
    final UpgradeConnection owner;

    UpgradeConnectionCallback(UpgradeConnection connection) {
        this.owner = connection;
    }

    @Override
    public void onConnecting(String mac) {

    }

    @Override
    public void onConnectStateChanged(String mac, DeviceConnectState connectState) {
        // Recording the state first means the owner is already DISCONNECTED when the upgrade is
        // finished or the reconnect begins.
        owner.setConnectState(connectState);
        if (DeviceConnectState.DISCONNECTED == connectState) {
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
        // Only a DISABLE_DONE armed by onConnectEvent advances the machine; the flag is cleared
        // first so that a repeat is ignored.
        if (CharacteristicStatus.DISABLE_DONE == status && owner.disableIndicatePending) {
            owner.disableIndicatePending = false;
            owner.processStep(owner.nextStep());

        } else if (CharacteristicStatus.ENABLE_DONE == status) {

            owner.indicateEnabled = true;
            // Under UPGRADE no auth is needed; after indication setup only the start-DFU command
            // runs from here.
            if (owner.protocol == ProtocolType.UPGRADE) {
                if (!owner.indicateEnabled) {
                    return;
                }

                if (owner.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    owner.currentStep = owner.nextStep();
                }
                if (owner.currentStep != ProtocolStep.WRITE_START_DFU_COMMAND) return;

            } else {
                if (!owner.indicateEnabled) {
                    return;
                }

                // Other protocols also wait for authPassed, and only the upgrade-mode write runs
                // from here.
                if (!owner.authPassed) {
                    return;
                }

                if (owner.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    owner.currentStep = owner.nextStep();
                }

                if (owner.currentStep != ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) return;

            }

            // Both branches reach this line only with a step they accepted, and it runs whatever
            // step is now in currentStep.
            owner.processStep(owner.currentStep);

        }

    }

    @Override
    public void onOperationResult(UUID bluetoothService, UUID characteristic, byte[] data, OperationResult result) {
        if (bluetoothService == null || characteristic == null) {
            return;
        }


        if (bluetoothService.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {//from pedometer service

            // Pedometer-service results are passed on only when the owner's getService(false)
            // returns a service.
            if (owner.getService(false) != null) {
                owner.processWechatService();
            }
        } else if (bluetoothService.equals(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
            owner.handleDfuData(data, characteristic);

        }

    }


    @Override
    public void onConnectEvent(ConnectEvent ce) {
        String srvs = BleStringUtils.toHexString(ce.getServiceData());
        owner.protocol = ProtocolResolver.getInstance().resolve(ce.getServiceData());
        if (owner.protocol == ProtocolType.UNKNOWN) {
            String message = "faield to parse device's proto from " + srvs;
            owner.printLogMessage(owner.getGeneralLogInfo(owner.logKey, message, ConnectLogType.Warning_Message, null, true));
            owner.disconnect(DisconnectStatus.CANCEL);
            return;
        }

        String message = "device's protocol=" + owner.protocol + "; services " + srvs;
        owner.printLogMessage(owner.getGeneralLogInfo(owner.logKey, message, ConnectLogType.Data_Parse, null, true));
        owner.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);

        // UPGRADE clears the disable flag and starts the next step directly. Other protocols
        // request notifications on "FEC8" using the device info from the event, then wait for
        // DISABLE_DONE.
        if (ProtocolType.UPGRADE == owner.protocol) {
            owner.disableIndicatePending = false;
            owner.processStep(owner.nextStep());
        } else {
            owner.disableIndicatePending = true;
            List<String> characteristicSet = new ArrayList<>();
            characteristicSet.add("FEC8");
            owner.enableNotifications(characteristicSet, ce.getDeviceInfo());

        }


    }

    @Override
    public void onDataReceived(UUID service, UUID character, byte[] data) {
        if (service == null || character == null) {
            return;
        }
        if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
            owner.wechatHandler.handleData(character, data);
        }

        if (service.equals(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
            BleLogger.log(this, "Receive Dfu command Data:" + DataConverter.toHexString(data), 1);
            // When the first byte is 0x10, the second byte selects the action: 0x01 and 0x04 each
            // process the next step. 0x03 sets firmwareValidated and reruns the validate step if
            // the machine is there. For example, bytes 10 03 at WRITE_VALIDATE_FIRMWARE_COMMAND
            // re-process that step with the flag now true.
            if (data[0] == 0x10) {
                if (data[1] == 0x01) {
                    owner.processStep(owner.nextStep());

                } else if (data[1] == 0x03) {
                    owner.firmwareValidated = true;
                    if (owner.currentStep == ProtocolStep.WRITE_VALIDATE_FIRMWARE_COMMAND) {

                        owner.processStep(owner.currentStep);

                    }
                } else if (data[1] == 0x04) {

                    owner.processStep(owner.nextStep());

                }
            } else if (data[0] == 0x11) {
                // A first byte of 0x11 sets dataRequested and resets dataOffset to 0. The
                // file-data step is rerun only when the machine is already at it and at least one
                // chunk is loaded.
                owner.dataRequested = true;
                owner.dataOffset = 0;
                if (owner.currentStep == ProtocolStep.WRITE_FILE_DATA_TO_DEVICE) {

                    if (owner.fileDataList.size() > 0) {
                        owner.processStep(owner.currentStep);
                    }
                }
            }
        }
    }

    @Override
    public void onDataRead(UUID serviceUUID, UUID characteristic, byte[] data) {

    }

}
