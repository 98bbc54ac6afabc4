/*
 * Receives parsed frames for a pedometer connection and feeds them into a PedometerSession. Each
 * callback checks the frame's CRC and copies fields such as the sequence, login code or init data
 * into the session. It then calls access$9100 with true for a valid CRC or false for a bad one.
 * Measurement data and user info go to the session's handler as Messages tagged 1 and 4. Acks and
 * init requests move sendQueue forward by polling the head and passing the new head to
 * access$6700. A null frame in the login, setting, user info or init callbacks calls access$7500
 * with CANCEL.
 */
package com.calrovia.ble.connect.callback;

import android.os.Message;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.protocol.packet.DataFrame;
import com.calrovia.ble.protocol.state.ProtocolStep;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.util.ProtocolUtils;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.parser.ResultCode;

import java.util.Collection;

class PedometerProtocolHandler extends ParseListener {
    final PedometerSession session;

    PedometerProtocolHandler(PedometerSession session){
        this.session=session;
    }
	
	@Override
	public void onPacket(String deviceMac,DataFrame dataPacket) {
		if (dataPacket != null) {
            BleLogger.log(this, "receive data package=" + dataPacket.toString(), 3);
            // The sequence is stored before the CRC check, so it changes even for a frame that
            // fails the check.
            this.session.lastSequence = dataPacket.getSequence();
            if (dataPacket.isCrcValid()) {
                // In START_MEASURE_DATA a data frame also advances the step, passing nextStep() to
                // access$6400.
                if (this.session.currentStep == ProtocolStep.START_MEASURE_DATA) {
                    PedometerSession.access$6400(this.session, this.session.nextStep());
                }
                PedometerSession.access$9100(this.session, true);
                Message msg = this.session.handler.obtainMessage();
                // arg1 1 marks a data frame for the session's handler, and the frame itself
                // travels in obj.
                msg.arg1 = 1;
                msg.obj = dataPacket;
                this.session.handler.sendMessage(msg);
                return;
            }
            BleLogger.log(this, "Error! failed to receive data packet...reason crc error.", 1);
            PedometerSession.access$9100(this.session, false);
        }
		
	}


	@Override
	public void onResults(String deviceMac,Collection results) {
	    if(results!=null){
	        BleLogger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + results.toString(), 3);
	    }
	}

    @Override
    public void onLoginRequest(String deviceMac, DataFrame dataPacket) {
        if (dataPacket == null) {
            BleLogger.log(this, "Error ,failed to parse login request package=" + dataPacket, 3);
            PedometerSession.access$7500(this.session, DisconnectStatus.CANCEL);
            return;
        }
        this.session.requestPacket = dataPacket;
        this.session.lastSequence = this.session.requestPacket.getSequence();
        if (dataPacket.isCrcValid()) {
            BleLogger.log(this, "receive login request package=" + dataPacket.toString(), 3);
            // Hex characters 4 to 16, six bytes starting at the third content byte, form the login
            // code. The code and the device address are passed to access$5700 to build the device
            // id.
            this.session.loginCode = dataPacket.getHexContent().substring(4, 16);
            String identify = PedometerSession.access$5700(this.session, this.session.loginCode, this.session.deviceAddress);
            this.session.deviceInfo.setDeviceId(identify);
            this.session.loginReceived = true;
            // access$9100 is called only when the login arrives in RECEIVE_AUTH. In other steps
            // the data is stored and loginReceived is set without that call.
            if (this.session.currentStep == ProtocolStep.RECEIVE_AUTH) {
                PedometerSession.access$9100(this.session, true);
                return;
            }
            return;
        }
        BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
        PedometerSession.access$9100(this.session, false);
    }
	
	@Override
	public void onAck(String deviceMac,DataFrame dataPacket) {
        int state;
        // Any pending resend is cancelled before the ack is inspected, including when the ack is
        // rejected as unexpected.
        this.session.cancelResendTask();
        String errorlog ="";
        if (this.session.currentStep == ProtocolStep.RECEIVE_INIT) {
            errorlog = "Error,receive flow , can not receive ack..." + this.session.currentStep;
        } else {

            BleLogger.log(this, "receive ack request package=" + dataPacket.toString(), 3);
            // The status code is read from the hex content through subHexString with 8, then
            // converted to bytes and an int. It is compared against the ResultCode SUCCESS and
            // FAIL codes.
            state = DataConverter.bytesToInt(DataConverter.hexToBytes(DataConverter.subHexString(dataPacket.getHexContent(), 8)));
            if (ResultCode.SUCCESS.getCode() == state) {
                if (this.session.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) {
                    PedometerSession.access$7200(this.session, DeviceConnectState.CONNECTED_SUCCESS);
                }
                // On success the acknowledged package leaves the queue and the new head is passed
                // to access$6700. The step advances unless the session is already waiting to
                // receive data.
                this.session.sendQueue.poll();
                PedometerSession.access$6700(this.session, (DataPackage) this.session.sendQueue.peek());
                if (this.session.currentStep != ProtocolStep.WAITING_TO_RECEIVE_DATA) {
                    PedometerSession.access$6400(this.session, this.session.nextStep());
                }

                return;
            }

            if (ResultCode.FAIL.getCode() == state) {
                // On failure the head is not polled, so the same package is passed to access$6700
                // again. Other codes are only logged.
                PedometerSession.access$6700(this.session, (DataPackage) this.session.sendQueue.peek());
                errorlog = "Error,failed to ack packet...";
            } else {
                errorlog = "Error,ack packet state ..." + state;
            }
        }
        BleLogger.log(this, errorlog, 1);
		
	}

    @Override
    public void onSettingResponse(String deviceMac,DataFrame dataPacket) {
        if (dataPacket == null) {
            BleLogger.log(this, "Error ,failed to parse login request package=" + dataPacket, 3);
            PedometerSession.access$7500(this.session, DisconnectStatus.CANCEL);
            return;
        }
        this.session.cancelResendTask();
        if (dataPacket.isCrcValid()) {
            BleLogger.log(this, "receive setting request package=" + dataPacket.toString(), 3);
            String content = dataPacket.getHexContent();
            // Hex characters 4-8 give the command code and 8-10 give the result flag. For example
            // "0012" and "01" map op 18 to its PacketProfile and report success.
            int op = Integer.parseInt(content.substring(4, 8), 16);
            PedometerSession.access$9100(this.session, true);
            PacketProfile cmdCode = ProtocolUtils.getPacketProfile(op);
            int flag = Integer.parseInt(content.substring(8, 10), 16);
            // Flag 0 reports failure with code 9 and flag 1 reports success. Any other flag value
            // reports nothing.
            switch (flag) {
                case 0:
                    this.session.getProtocolListener().onSettingFailure(deviceMac, cmdCode, 9);
                    break;
                case 1:
                    this.session.getProtocolListener().onSettingSuccess(deviceMac, cmdCode);
                    break;
            }
            return;
        }
        BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
        PedometerSession.access$9100(this.session, false);
    }

	@Override
	public void onUserInfo(String deviceMac, DataFrame dataPacket) {
		if (dataPacket == null) {
            BleLogger.log(this, "Error ,failed to parse login request package=" + dataPacket, 3);
            PedometerSession.access$7500(this.session, DisconnectStatus.CANCEL);
        } else if (dataPacket.isCrcValid()) {
            BleLogger.log(this, "receive user info request package=" + dataPacket.toString(), 3);
            PedometerSession.access$9100(this.session, true);
            Message msg = this.session.handler.obtainMessage();
            // arg1 4 tags the message as user info for the session's handler.
            msg.arg1 = 4;
            msg.obj = dataPacket;
            this.session.handler.sendMessage(msg);
        } else {
            BleLogger.log(this, "Error,failed to receive user info or settings packet...reason crc error", 1);
            PedometerSession.access$9100(this.session, false);
        }
		
	}




	@Override
    public void onInitRequest(String deviceMac,DataFrame dataPacket){
        if (dataPacket == null) {
            BleLogger.log(this, "Error ,failed to parse login request package=" + dataPacket, 3);
            PedometerSession.access$7500(this.session, DisconnectStatus.CANCEL);
            return;
        }
        this.session.requestPacket = dataPacket;
        this.session.lastSequence = this.session.requestPacket.getSequence();
        this.session.cancelResendTask();
        if (dataPacket.isCrcValid()) {
            BleLogger.log(this, "receive init request package=" + dataPacket.toString(), 3);
            // The whole content, as bytes, is parsed into the session's init data.
            this.session.initData = ProtocolUtils.parseInitData(DataConverter.hexToBytes(dataPacket.getHexContent()));
            // An init request during WRITE_AUTH_RESPONSE completes that step. The head of
            // sendQueue is dropped, the next head is passed to access$6700, and currentStep is set
            // directly to nextStep().
            if (this.session.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) {
                this.session.sendQueue.poll();
                PedometerSession.access$6700(this.session, (DataPackage) this.session.sendQueue.peek());
                this.session.currentStep = this.session.nextStep();
            }
            PedometerSession.access$9100(this.session, true);
            return;
        }
        BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
        PedometerSession.access$9100(this.session, false);

    }


}
