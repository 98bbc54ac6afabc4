/*
 * Turns BLE callbacks during a firmware upgrade into step changes on one shared UpgradeTask.
 * Service discovery checks the services, switches the task to the UPGRADE protocol and starts the
 * step sequence. Characteristic enable/disable events and DFU notifications then advance or re-run
 * steps, and write completions send the next pedometer packet or go to the task's DFU write
 * handler. All progress state lives in the task and is changed here directly. A disconnect either
 * ends the task, if one was requested, or starts a reconnect.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.DeviceServices;
import com.calrovia.ble.protocol.worker.BleEventCallback;
import com.calrovia.ble.tools.log.BleLogger;
import com.calrovia.ble.tools.log.type.ConnectLogType;
import com.calrovia.ble.protocol.operation.OperationResult;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.core.callback.event.ConnectEvent;
import com.calrovia.ble.utils.BleStringUtils;
import com.calrovia.ble.utils.DataConverter;

import java.util.UUID;

class DfuEventHandler extends BleEventCallback {
    /**
     * The task whose fields and step methods every callback reads and drives; flags set here, such
     * as initAcked and dataReady, are left on the task for its step code to see.
     */
    final UpgradeTask upgrader;

    DfuEventHandler(UpgradeTask upgrader) {
        this.upgrader = upgrader;
    }

    @Override
    public void onCharacteristicStatusChanged(CharacteristicStatus state, boolean success, UUID serviceId, UUID charId) {
        // A finished disable moves the sequence straight to the next step.
        if (CharacteristicStatus.DISABLE_DONE == state) {
            upgrader.executeStep(upgrader.getNextStep());
        } else if (CharacteristicStatus.ENABLE_DONE == state) {
            upgrader.characteristicsEnabled = true;
            if (upgrader.protocolType == ProtocolType.UPGRADE) {
                if (!upgrader.characteristicsEnabled) {
                    // not ready yet
                    return;
                }
                // Enabling counts as finishing SET_INDICATE_FOR_CHARACTERISTICS, so currentStep
                // moves on before the handler checks which step to run.
                if (upgrader.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    upgrader.currentStep = upgrader.getNextStep();
                }
                // In UPGRADE mode only WRITE_START_DFU_COMMAND is started from here; any other
                // current step waits for its own trigger.
                if (upgrader.currentStep != ProtocolStep.WRITE_START_DFU_COMMAND) {
                    return;
                }
            } else {
                // For other protocol types, upgradeModeReady must also be set before anything
                // runs.
                if (!upgrader.characteristicsEnabled || !upgrader.upgradeModeReady) {
                    // not ready yet
                    return;
                }
                if (upgrader.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    upgrader.currentStep = upgrader.getNextStep();
                }
                if (upgrader.currentStep != ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                    return;
                }
            }
            upgrader.executeStep(upgrader.currentStep);
        }
    }

    @Override
    public void onServiceDiscovered(ConnectEvent event) {
        // The flag is cleared before the service check, so it is false even when the upgrade is
        // cancelled.
        upgrader.waitingForService = false;
        String serviceUuid = BleStringUtils.formatServices(event.getServices());
        // Unsupported services cancel the task with CANCEL status, and no step runs.
        if (!DeviceServices.getInstance().isSupportedService(event.getServices())) {
            String logInfo = "failed to upgrade device,unsupported service=" + serviceUuid;
            upgrader.printLogMessage(upgrader.getGeneralLogInfo(upgrader.deviceAddress, logInfo, ConnectLogType.Warning_Message, null, true));
            upgrader.cancelUpgradeTask(DisconnectStatus.CANCEL);
            return;
        }

        // The protocol type is set before the first step runs, so later enable-done events take
        // the UPGRADE branch.
        upgrader.protocolType = ProtocolType.UPGRADE;
        upgrader.updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
        upgrader.executeStep(upgrader.getNextStep());
    }

    @Override
    public void onDeviceMessage(String downloadId) {
    }

    @Override
    public void onConnectStateChanged(String macAddr, DeviceConnectState state) {
        // The task gets the new state first; the disconnect handling below depends on it.
        upgrader.updateConnectState(state);
        if (DeviceConnectState.DISCONNECTED == state) {
            // rebuild connection if disconnected accidentally
            if (upgrader.isDisconnectRequested()) {
                upgrader.cancelUpgradeTask(DisconnectStatus.REQUEST);
                upgrader.finish();
            } else if (upgrader.connection != null) {
                upgrader.reconnect();
            }
        }
    }

    @Override
    public void onDfuDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        if (serviceUuid == null || characteristicUuid == null) {
            return;
        }
        // Pedometer-service data goes to pedometerHandler and never reaches the DFU step logic.
        if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
            upgrader.pedometerHandler.handleData(characteristicUuid, data);
            return;
        }
        if (serviceUuid.equals(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
            BleLogger.log(this, "Receive Dfu command Data:" + DataConverter.toHexString(data), 1);

            if (data[0] == 0x10) {
                // response to a control command; the second byte names the command
                if (data[1] == 1) {
                    // The ack flag is set even when the task is on another step. The step is
                    // re-run only when it is the one waiting for this ack.
                    upgrader.initAcked = true;
                    if (upgrader.currentStep == ProtocolStep.WRITE_INIT_DFU_COMMAND) {
                        upgrader.executeStep(upgrader.currentStep);
                    }
                } else if (data[1] == 3) {
                    upgrader.validateAcked = true;
                    if (upgrader.currentStep == ProtocolStep.WRITE_VALIDATE_FIRMWARE_COMMAND) {
                        upgrader.executeStep(upgrader.currentStep);
                    }
                } else if (data[1] == 4) {
                    // A response whose second byte is 4 advances to the next step with no flag.
                    upgrader.executeStep(upgrader.getNextStep());
                }
            } else if (data[0] == 0x11) {
                // device is ready for more file data
                upgrader.dataReady = true;
                // The packet count restarts at 0 for the new batch. The data step re-runs only
                // while it is current and fileData still has entries.
                upgrader.packetIndex = 0;
                if (upgrader.currentStep == ProtocolStep.WRITE_FILE_DATA_TO_DEVICE) {
                    if (upgrader.fileData.size() > 0) {
                        upgrader.executeStep(upgrader.currentStep);
                    }
                }
            }
        }
    }

    @Override
    public void onDataChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
    }

    @Override
    public void onDataWritten(UUID serviceUuid, UUID characteristicUuid, byte[] data, OperationResult resultCode) {
        if (serviceUuid == null || characteristicUuid == null) {
            return;
        }
        if (serviceUuid.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
            // After a pedometer write, the next packet is sent only when findCharacteristic(false)
            // returns a characteristic.
            if (upgrader.findCharacteristic(false) != null) {
                upgrader.sendNextPacket();
            }
        } else if (serviceUuid.equals(BleUuids.DEVICE_DFU_SERVICE_UUID)) {
            // DFU-service writes pass the written bytes and characteristic to the task's response
            // handler.
            upgrader.handleDfuWriteResponse(data, characteristicUuid);
        }
    }
}
