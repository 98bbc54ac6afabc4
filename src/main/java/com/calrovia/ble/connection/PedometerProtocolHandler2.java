/*
 * Receives parsed frames from the protocol parser and drives PedometerProtocol through its login,
 * random-number and confirm stages. Each frame first overwrites the shared dataFrame and
 * packetPrefix, and frames that fail the CRC check are then logged and dropped. When the protocol
 * is already waiting at the matching step, the handler advances currentStep and acts. Otherwise it
 * only sets loginReceived, randomReceived or confirmReceived, which records that the frame arrived
 * early.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.protocol.packet.DataFrame;
import com.calrovia.ble.protocol.flow.ProtocolStep;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.parser.ParseListener;

import java.util.Collection;

class PedometerProtocolHandler2 extends ParseListener
{
    final PedometerProtocol protocol;

    PedometerProtocolHandler2(PedometerProtocol protocol) {
        super();
        this.protocol = protocol;
    }

    @Override // com.calrovia.ble.parser.ParseListener
    public void onLoginRequest(String str, DataFrame dataFrame) {
        // A null frame means the login request could not be parsed, so the connection is cancelled
        // with code -1.
        if (dataFrame == null) {
            BleLogger.log(this, "Error ,failed to parse login request package=" + dataFrame, 3);
            this.protocol.disconnectWith(DisconnectStatus.CANCEL, -1);
            return;
        }
        // The frame and prefix are stored before the CRC check, so even a rejected frame replaces
        // them.
        this.protocol.dataFrame = dataFrame;
        PedometerProtocol pedometerProtocol = this.protocol;
        pedometerProtocol.packetPrefix = pedometerProtocol.dataFrame.getPrefix();
        if (!dataFrame.isCrcValid()) {
            BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
            return;
        }
        BleLogger.log(this, "receive login request package=" + dataFrame.toString(), 3);
        // The login is marked as received even when the flow cannot advance yet. It advances only
        // when characteristics are enabled and the step is SET_INDICATE_FOR_CHARACTERISTICS.
        this.protocol.loginReceived = true;
        if (this.protocol.characteristicsEnabled && this.protocol.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
            PedometerProtocol pedometerProtocol2 = this.protocol;
            pedometerProtocol2.currentStep = pedometerProtocol2.nextStep();
            // After that step the flow must arrive at WRITE_AUTH_RESPONSE. Any other next step
            // means the order does not match, and the connection is cancelled with code 3.
            if (this.protocol.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) {
                PedometerProtocol pedometerProtocol3 = this.protocol;
                pedometerProtocol3.runStep(pedometerProtocol3.currentStep);
            } else {
                this.protocol.disconnectWith(DisconnectStatus.CANCEL, 3);
            }
        }
    }

    @Override // com.calrovia.ble.parser.ParseListener
    public void onPacket(String str, DataFrame dataFrame) {
        if (dataFrame == null) {
            return;
        }
        // Unlike onLoginRequest, a null frame here is silently ignored.
        this.protocol.dataFrame = dataFrame;
        BleLogger.log(this, "receive data package=" + dataFrame.toString(), 3);
        this.protocol.packetPrefix = dataFrame.getPrefix();
        String commandType = dataFrame.getCommandType();
        if (!dataFrame.isCrcValid()) {
            BleLogger.log(this, "Error! failed to receive data packet...reason crc error.", 1);
            return;
        }
        // The command type is a hex string: "0A" gives 10. Only the random-number and pair-confirm
        // values are handled, and other commands are ignored.
        int parseInt = Integer.parseInt(commandType, 16);
        if (parseInt == PacketProfile.PEDOMETER_PAIRING_RANDOM.getCommndValue()) {
            // The payload is the hex data after the prefix and two further hex characters. With a
            // 2-character prefix, reading starts at index 4. It is converted to bytes and back to
            // hex.
            this.protocol.randomNumber = DataConverter.toHexString(DataConverter.hexToBytes(dataFrame.getHexData().substring(this.protocol.packetPrefix.length() + 2)));
            // A random number that arrives before RECEIVE_RANDOM_NUMBER is stored and flagged,
            // with no callback yet.
            if (this.protocol.currentStep != ProtocolStep.RECEIVE_RANDOM_NUMBER) {
                this.protocol.randomReceived = true;
                return;
            }
            PedometerProtocol pedometerProtocol = this.protocol;
            pedometerProtocol.currentStep = pedometerProtocol.nextStep();
            PedometerProtocol pedometerProtocol2 = this.protocol;
            pedometerProtocol2.printLogMessage(pedometerProtocol2.getGeneralLogInfo(pedometerProtocol2.macAddress, "call back paired request random number", ConnectLogType.Pair_Results, null, true));
            // The step advances first, and then the callback is asked to send CMD_RANDOM_NUMBER
            // for this device's MAC address.
            this.protocol.getCallback().sendCommand(this.protocol.deviceInfo.getMacAddress(), OperationCommand.CMD_RANDOM_NUMBER);
        } else if (parseInt != PacketProfile.PEDOMETER_PAIRING_CONFIRM.getCommndValue()) {
        } else {
            // A confirm at RECEIVE_CONFIRM_PAIR notifies onPairConfirmed; at any other step it is
            // only flagged.
            if (this.protocol.currentStep == ProtocolStep.RECEIVE_CONFIRM_PAIR) {
                this.protocol.nextStep();
                PedometerProtocol pedometerProtocol3 = this.protocol;
                pedometerProtocol3.printLogMessage(pedometerProtocol3.getGeneralLogInfo(pedometerProtocol3.macAddress, "call back paired confirm", ConnectLogType.Pair_Results, null, true));
                this.protocol.getCallback().onPairConfirmed(this.protocol.deviceInfo.getMacAddress());
                return;
            }
            this.protocol.confirmReceived = true;
        }
    }

    @Override // com.calrovia.ble.parser.ParseListener
    public void onResults(String str, Collection collection) {
        if (collection == null) {
            return;
        }
        // Collections are not processed here; a non-null one is only logged as untreated.
        BleLogger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + collection.toString(), 3);
    }

    @Override // com.calrovia.ble.parser.ParseListener
    public void onStringResult(String str, String str2) {
    }
}
