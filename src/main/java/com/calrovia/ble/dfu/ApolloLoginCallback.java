/*
 * Handles parsed pedometer-service frames during an ApolloUpgradeConnection: it stores the login
 * packet and auth key on the owner and advances its step machine. A login request with a bad CRC
 * gets a fallback auth reply. A valid request sets authPassed and, if indications are already on,
 * runs the auth-response step. Later packets move the machine to the upgrade-mode write, which
 * runs here only once authNotified is set.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.PacketUtils;
import com.calrovia.ble.protocol.frame.DataFrame;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.protocol.step.ProtocolStep;

class ApolloLoginCallback extends ParseListener {

    final ApolloUpgradeConnection owner;

    ApolloLoginCallback(ApolloUpgradeConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginRequest(String mac, DataFrame spFrame) {
        // A missing login frame cancels the whole upgrade connection.
        if (spFrame == null) {
            owner.printLogMessage(owner.getGeneralLogInfo(owner.logKey, "failed to upgrade device,login package exception.....", ConnectLogType.Upgrade_Message, null, true));
            owner.disconnect(DisconnectStatus.CANCEL);
            return;
        }


        // The packet and key are stored even when the CRC check below fails, because the fallback
        // reply is built from that key.
        owner.loginPacket = spFrame;
        owner.authKey = owner.loginPacket.getAuthKey();

        if (!spFrame.isCrcValid()) {
            BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
            // The reply carries a pin built from "00" and the received key and goes to the
            // pedometer write characteristic. authPassed is not set on this path, so nothing
            // advances.
            byte[] pinBytes = PacketUtils.buildPacket("00", owner.authKey);
            String deviceName = spFrame.getAuthString();
            byte[] rsp = owner.protocolHandler.buildAuthPacket(deviceName, pinBytes, owner.authKey);
            owner.writeCharacteristic(rsp, BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID, 2);
            return;
        }


        owner.authPassed = true;

        // If indications are not on yet, nothing runs now; ApolloConnectionCallback's ENABLE_DONE
        // branch sees authPassed later.
        if (owner.indicateEnabled) {

            if (owner.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                owner.currentStep = owner.nextStep();
            }

            // Any step other than the auth response at this point cancels the connection.
            if (owner.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                owner.processStep(owner.currentStep);
            } else {
                owner.disconnect(DisconnectStatus.CANCEL);
            }
        }
    }

    @Override
    public void onPacket(String mac, DataFrame spFrame) {
        if (spFrame == null) return;
        // Under the upgrade protocol a packet is only logged and recorded as a repeat.
        if (owner.protocol == ProtocolType.APOLLO_UPGRADE) {
            String logInfo = "warning,repeat receive measure data from device....." + spFrame.toString();
            DeviceManager.getInstance().record(owner.logTag, ConnectLogType.Upgrade_Message, true, logInfo, null);
            BleLogger.log(this, logInfo, 2);
        } else {

            // Refreshes the auth key, marks the link connected and steps past the auth response.
            // The upgrade-mode write runs here only if the pedometer-service result already set
            // authNotified; otherwise ApolloConnectionCallback.onOperationResult runs it when that
            // result arrives.
            owner.authKey = spFrame.getAuthKey();

            owner.setConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            if (owner.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {

                owner.currentStep = owner.nextStep();

            }
            if (owner.currentStep == ProtocolStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                if (owner.authNotified) {
                    owner.processStep(owner.currentStep);
                }
            }
        }

    }


}
