/*
 * Receives a pedometer's parsed frames during pairing and moves the shared PairingConnection
 * through its ProtocolStep sequence. Each callback first cancels any pending resend, then checks
 * the frame CRC and answers with sendAck(true) or sendAck(false). Result values read from frames
 * are stored on the session, and the current workingFlow decides whether the handler only advances
 * the step, runs the next step through runFlow, or sends the next queued packet.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.protocol.frame.DataFrame;
import com.calrovia.ble.protocol.flow.ProtocolStep;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.parser.ResultCode;

import java.util.Collection;

/**
 * Receives the parsed data frames of a pedometer and hands them on to the
 * pairing work flow.
 */
class PedometerProtocolHandler extends ParseListener
{
	/**
	 * All state this handler reads and writes (step, packet index, results, queues, keys) lives on
	 * this session, so these callbacks and the session's own methods work on the same fields.
	 */
	final PairingConnection session;
	
	PedometerProtocolHandler(PairingConnection pairingConnection)
	{
		session = pairingConnection;
	}

	@Override
	public void onPacket(String type, DataFrame df)
	{

		// confirm the validity of data packet
		if (df != null)
		{
			// The index and resend cancellation are recorded before the CRC check, so a corrupt
			// frame still stops the resend and updates packetIndex.
			session.packetIndex = df.getIndex();
			final String cmd = df.getCmdHex();
			session.cancelResend();
			// check crc
			if (df.isCrcOk())
			{
				if (Integer.parseInt(cmd, 16) == PacketProfile.DEVICE_REGISTE_RESULT.getCommndValue())
				{
					// register result
					// send ack to the device
					 session.sendAck(true);
					
					// The ack is sent before the step check. If the session is still in
					// WRITE_REGISTER, the step is only advanced and this frame's result is not
					// stored.
					if (session.workingFlow != ProtocolStep.RECEIVE_REGISTER_RESULT)
					{
						if (session.workingFlow == ProtocolStep.WRITE_REGISTER)
						{
							 session.workingFlow = session.nextWorkingFlow();
							return;
						}
						String msg = "Error! failed to receive registe data err! reason currentWorkingflow err," + String.valueOf((session.workingFlow));
						 session.printLogMessage (session.getGeneralLogInfo(session.deviceInfo.getMacAddress(), msg, ConnectLogType.Warning_Message, null, true));
						return;
					}
					// The part of the payload selected by subHex with 8 is parsed as an unsigned
					// int and kept as the register result; binding and unbinding read their
					// results the same way.
					String result = DataConverter.subHex(df.getPayload(), 8);
					int value = DataConverter.toUnsignedInt(DataConverter.parseHex(result));
					session.registerResult = value;
					
				}
				else if (Integer.parseInt(cmd, 16) == PacketProfile.DEVICE_A6_BIND_RESULT.getCommndValue())
				{
					
					String result = DataConverter.subHex(df.getPayload(), 8);
					int value = DataConverter.toUnsignedInt(DataConverter.parseHex(result));
					session.bindResult=value;
					// The two checks run in order: from WRITE_BIND_NOTICE the step advances, and
					// if that new step is RECEIVE_BIND_RESULT, the step after it runs in this same
					// call.
					if (session.workingFlow == ProtocolStep.WRITE_BIND_NOTICE)
					{
						 session.workingFlow = session.nextWorkingFlow();
					}
					if (session.workingFlow == ProtocolStep.RECEIVE_BIND_RESULT)
					{
						session.runFlow(session.nextWorkingFlow());
						return;
					}

				}
				else if (Integer.parseInt(cmd, 16) == PacketProfile.DEVICE_A6_SETTING_CALLBACK.getCommndValue())
				{
					// setting confirmed, wait for the bind result
					// send confirm ack to device
					session.workingFlow = ProtocolStep.RECEIVE_BIND_RESULT;
					// The step is set unconditionally, whatever it was before, and the device is
					// acked.
					session.sendAck(true);
				}else if (Integer.parseInt(cmd, 16) == PacketProfile.DEVICE_A6_UNBIND_RESULT.getCommndValue())
				{
					
					String result = DataConverter.subHex(df.getPayload(), 8);
					int value = DataConverter.toUnsignedInt(DataConverter.parseHex(result));
					session.unbindResult=value;
					if (session.workingFlow == ProtocolStep.WRITE_UNBIND_NOTICE)
					{
						 session.workingFlow = session.nextWorkingFlow();
					}
					// send confirm ack to device
					session.sendAck(true);
				}
				
			}
			else
			{
				// Any command with a bad CRC is nacked, whatever its type.
				BleLogger.log(this, "Error! failed to receive data packet...reason crc error.", 1);
				// send nack to the device to notify data packet receive
				// failed
				session.sendAck(false);

			}
		}
	}

	@Override
	public void onResults(String type, Collection resultList)
	{
		if (resultList != null)
		{
			// Lists of results are not handled here; they are only logged.
			BleLogger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + resultList.toString(), 3);
		}
	}

	@Override
	public void onLoginRequest(String type, DataFrame df)
	{
		if (df == null)
		{
			BleLogger.log(this, "Error ,failed to parse login request package=" + df, 3);
			// A login request that cannot be parsed ends pairing as cancelled with a failed
			// result.
			session.finishPairing(DisconnectStatus.CANCEL, OperationResult.FAIL);
		}
		else
		{
			// The request frame is kept as ackTransport and its index is taken before the CRC
			// check.
			session.ackTransport = df;
			session.packetIndex = session.ackTransport.getIndex();
			session.cancelResend();
			if (df.isCrcOk())
			{
				BleLogger.log(this, "receive login request package=" + df.toString(), 3);
				String code = df.getPayload();
				// Characters 4 to 15 of the payload hex (twelve characters) form the bind code, so
				// a payload shorter than 16 characters throws. XOR with xorKey turns the bind code
				// into the device id.
				session.bindCode = code.substring(4, 16);
				String userDeviceId = session.xorHex(session.bindCode, session.xorKey);
				session.deviceInfo.setDeviceId(userDeviceId);
				session.authStarted = true;
				// In RECEIVE_AUTH the request is only acked. After registration it starts the next
				// step instead.
				if (session.workingFlow == ProtocolStep.RECEIVE_AUTH)
				{
					// auth confirm ack
					session.sendAck(true);
				}
				else if (session.workingFlow == ProtocolStep.RECEIVE_REGISTER_RESULT)
				{
					session.runFlow(session.nextWorkingFlow());
				}

			}
			else
			{
				BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
				// send nack to the device to notify data packet receive
				// failed
				session.sendAck(false);

			}
		}
	}

	@Override
	public void onAck(String type, DataFrame df)
	{
		session.cancelResend();

		// current working flow step
		ProtocolStep e = session.workingFlow;
		// An ack that arrives while the session is waiting for a register, bind or unbind result
		// is logged and otherwise ignored.
		if (e == ProtocolStep.RECEIVE_REGISTER_RESULT || e == ProtocolStep.RECEIVE_BIND_RESULT || e == ProtocolStep.RECEIVE_UNBIND_RESULT)
		{
			BleLogger.log(this, "Error,receive flow , can not receive ack...", 1);
		}
		else
		{
			String payload = df.getPayload();
			payload = DataConverter.subHex(payload, 8);
			int value = DataConverter.toUnsignedInt(DataConverter.parseHex(payload));
			if (ResultCode.SUCCESS.getValue() == value)
			{
				// On success the acknowledged packet is removed from the head of ackQueue and the
				// new head is sent. WRITE_USER_INFO stays put, and any other step advances.
				session.ackQueue.poll();
				session.sendQueuedPacket(session.ackQueue.peek());

				if (session.workingFlow == ProtocolStep.WRITE_USER_INFO)
				{
					return;
				}

				session.runFlow(session.nextWorkingFlow());
				return;
			}
			else if (ResultCode.FAIL.getValue() == value)
			{
				// On failure the head is not removed, so the same packet is sent again.
				session.sendQueuedPacket(session.ackQueue.peek());
				BleLogger.log(this, "Error,failed to ack packet...resend command", 1);
			}
			else
			{
				BleLogger.log(this, "Error,ack packet state ..." + value, 1);
			}
		}

	}

	@Override
	public void onSettingResponse(String cmd, DataFrame df)
	{
		session.cancelResend();
		if (df.isCrcOk())
		{
			BleLogger.log(this, "receive setting confirm package=" + df.toString(), 3);
			// This does the same as the setting-callback packet in onPacket, but also logs the
			// frame and nacks it when the CRC fails.
			session.workingFlow = ProtocolStep.RECEIVE_BIND_RESULT;
			// setting confirm ack
			session.sendAck(true);
		}
		else
		{
			BleLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
			// send nack to the device to notify data packet receive
			// failed
			session.sendAck(false);

		}
	}

}
