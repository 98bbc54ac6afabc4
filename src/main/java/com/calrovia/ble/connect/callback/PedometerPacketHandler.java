/*
 * Receives parsed frames for a PedometerConnection and turns them into replies, handler messages
 * and step changes. Data frames with a valid CRC are passed to the connection and posted to its
 * handler. A bad CRC is answered with an encoded "00" reply. A login request stores the frame and
 * session key, is answered "00" on a CRC error, and otherwise sets loggedIn and may start the
 * auth-response step. Measurement frames go to handleDataPacket.
 */
package com.calrovia.ble.connect.callback;

import android.os.Message;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.protocol.PacketBuilder;
import com.calrovia.ble.protocol.packet.DataFrame;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.protocol.packet.OperationResult;

import java.util.Collection;

class PedometerPacketHandler extends ParseListener {

	final PedometerConnection connection;

	PedometerPacketHandler(PedometerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onPacket(String protocolType, DataFrame frame) {
		if (frame != null) {
			BleLogger.log(this, "receive data package=" + frame.toString(), 3);
			// The session key is taken from every non-null frame before the CRC check, so a
			// rejected frame still updates it and the error reply is encoded with it.
			connection.sessionKey = frame.getSessionKey();

			String deviceId = frame.getDeviceId();
			String receiver = frame.getTarget();

			if (frame.isCrcValid()) {
				// A valid frame is first given to the connection, then posted to the handler with
				// arg1 = 1 for processing on its thread.
				PedometerConnection.access$6700(connection, frame);

				Message msg = connection.handler.obtainMessage();
				msg.arg1 = 1;
				msg.obj = frame;
				connection.handler.sendMessage(msg);
			} else {
				BleLogger.log(this, "Error! failed to receive data packet...reason crc error.", 1);
				// On a CRC error, a "00" header for the device is encoded toward the frame's
				// target and sent as an A5 data-confirm response.
				byte[] response = PacketBuilder.buildHeader("00", deviceId);
				response = connection.protocolHandler.encode(receiver, response, connection.sessionKey);
				PedometerConnection.access$9100(connection, response, false,
						PacketProfile.PACKET_RESPONSE_COMMAND,
						OperationResult.RESPONSE_A5_DATA_CONFIRM);
			}
		}
	}

	@Override
	public void onResults(String protocolType, Collection frames) {
		if (frames != null) {
			// Collections of frames are only logged; nothing is processed from them.
			BleLogger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + frames.toString(), 3);
		}
	}

	@Override
	public void onLoginRequest(String target, DataFrame frame) {
		// A missing login frame cancels the connection.
		if (frame == null) {
			BleLogger.log(this, "Error ,failed to parse login request package=" + frame, 3);
			PedometerConnection.access$7800(connection, DisconnectStatus.CANCEL);
		} else {
			// The frame and its session key are stored before the CRC check, so the "00" auth
			// reply below is encoded with that key.
			connection.loginFrame = frame;
			connection.sessionKey = connection.loginFrame.getSessionKey();
			if (!frame.isCrcValid()) {
				BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
				byte[] data = PacketBuilder.buildResponse("00", connection.sessionKey);
				target = frame.getTarget();
				data = connection.protocolHandler.encode(target, data, connection.sessionKey);
				PedometerConnection.access$9100(connection, data, false,
						PacketProfile.PACKET_RESPONSE_COMMAND,
						OperationResult.RESPONSE_A5_AUTH);
				return;
			}

		
			BleLogger.log(this, "receive login request package=" + frame.toString(), 3);
			connection.loggedIn = true;
			// The step advances only when notifications are enabled and the connection is waiting
			// at SET_INDICATE_FOR_CHARACTERISTICS. The next step must be WRITE_AUTH_RESPONSE, and
			// any other step cancels. If either condition fails, only loggedIn changes.
			if (connection.notifyEnabled
					&& connection.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
				connection.currentStep = connection.getNextStep();
				if (connection.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) {
					PedometerConnection.access$7000(connection, connection.currentStep);
				} else {
					PedometerConnection.access$7800(connection, DisconnectStatus.CANCEL);
				}
			}
		}
	}

	@Override
	public void onMeasureData(String protocolType, DataFrame frame) {
		// Null measurement frames are ignored.
		if (frame == null) {
			return;
		}
		connection.handleDataPacket(frame);
	}

}
