/*
 * A GATT callback that drives a MessageWorker, centred on the ANCS call-message service. On
 * service discovery it resets the worker, resolves the protocol, loads the characteristic queue
 * and starts the next step. Enabling ANCS notifications marks the worker connected and the caller
 * service available. ANCS notifications are answered according to byte 2. ANCS writes finish the
 * step or schedule a call-message profile push. On a disconnect the worker is either released or,
 * if it has a gatt, closed and retried after five seconds.
 */
package com.calrovia.ble.connect.callback;

import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.PacketBuilder;
import com.calrovia.ble.protocol.ProtocolResolver;
import com.calrovia.ble.protocol.packet.OperationResult;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.protocol.step.ProtocolStepFactory;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.gatt.model.ConnectEvent;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.message.MessageSplitter;
import com.calrovia.ble.message.codec.MessageDecoder;

import java.util.Queue;
import java.util.UUID;

class PedometerLinkCallback extends BleGattCallback {

	/**
	 * The worker whose fields these overrides change; PushCallMessageTask also reaches the worker
	 * through this field.
	 */
	final MessageWorker owner;

	PedometerLinkCallback(MessageWorker owner) {
		this.owner = owner;
	}

	@Override
	public void onCharacteristicStatusChange(CharacteristicStatus action, boolean isSetCharacteristic, UUID service, UUID characteristic) {
		// Only ENABLE_DONE is handled. notifyEnabled is set for any service, while ANCS alone also
		// reports CONNECTED_SUCCESS and sets the waiting-for-data step.
		if (CharacteristicStatus.ENABLE_DONE == action) {
			owner.notifyEnabled = true;

			if (service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {

				owner.ancsEnabled = true;
				owner.currentStep = ProtocolStep.WAITING_TO_RECEIVE_DATA;
				MessageWorker.access$6700(owner, DeviceConnectState.CONNECTED_SUCCESS);

				if (owner.getCallerService() != null) {
					owner.getCallerService().onCallerServiceStateChange(owner.deviceId, CallerServiceState.AVAILABLE);
				}
			}

		}
	}

	@Override
	public void onServicesDiscovered(ConnectEvent event) {
		// resetState runs at the start of every discovery, before the protocol is resolved.
		owner.resetState();

		owner.protocolType = ProtocolResolver.getInstance().resolve(event.getServices());
		// A null or UNKNOWN protocol logs the services and cancels before any queue is loaded.
		if (owner.protocolType == null || owner.protocolType == ProtocolType.UNKNOWN) {
			String status = "failed to parse device's protocol,services="
					+ (event.getServices() == null ? "null" : event.getServices().toString());
			owner.printLogMessage(owner.getGeneralLogInfo(owner.deviceId, status, ConnectLogType.Warning_Message,
					null, true));
			MessageWorker.access$6900(owner, DisconnectStatus.CANCEL);
			return;
		}

		// stepQueue is rebuilt only for an A5 device requested as a WeChat protocol; in every
		// other case the existing queue is kept.
		if ((ProtocolType.WECHAT_CALL_PEDOMETER == owner.connectProtocol || ProtocolType.WECHAT_PEDOMETER == owner.connectProtocol)
				&& (ProtocolType.A5 == owner.protocolType)) {

			owner.stepQueue = ProtocolStepFactory.create(owner.protocolType);
			BleLogger.log(this, "Warning,reset the protocol process queue  >>>>", 3);
		}

		Queue queue = BleStringUtils.toCharacteristicQueue(event.getCharacteristics(), owner.protocolType);
		owner.processQueue.loadSteps(queue);

		String status = "protocol=" + owner.protocolType + "; enable list{" + BleStringUtils.formatQueue(queue) + "}";
		owner.printLogMessage(owner.getGeneralLogInfo(owner.deviceId, status, ConnectLogType.Data_Parse, null, true));

		// There is no registration check here: the next step always starts after discovery.
		ProtocolStep step = owner.getNextStep();
		MessageWorker.access$6400(owner, step);
	}

	@Override
	public void onReset(String macaddr) {
		owner.resetSteps();
	}

	@Override
	public void onConnectionStateChange(String deviceId, DeviceConnectState status) {
		MessageWorker.access$6700(owner, status);
		if (DeviceConnectState.DISCONNECTED == status) {
			// A user-requested disconnect reports REQUEST and releases the worker. An unexpected
			// one with an open gatt closes it, reports an abnormal disconnect with the session
			// key, marks the device FREE and posts reconnectTask after 5000 ms. With no gatt and
			// no user request, nothing further happens.
			if (owner.isUserDisconnect()) {
				MessageWorker.access$6900(owner, DisconnectStatus.REQUEST);
				owner.release();
			} else if (owner.gatt != null) {

				owner.closeGatt();
				DeviceManager.getInstance().notifyAbnormalDisconnect(owner.deviceId,
						ConnectLogType.Abnormal_Disconnect, true, owner.getSessionKey(), null);

				owner.deviceState = DeviceState.FREE;
				owner.handler.postDelayed(owner.reconnectTask, 5000L);
			}
		}
	}

	@Override
	public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] data) {
		if (service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID) && data != null && data.length > 2) {
			// the byte at index 2 selects the kind of call message
			if ((data[2] & 0xff) == 0xa0) {
				// Masking with 0xff compares the byte as 0..255, so a byte of -96 matches 0xa0.
				// That request is logged, encrypted with the worker key and sent back as a
				// call-message response.
				BleLogger.log(
						this,
						"Receive data << " + DataConverter.toHexString(data) + " >> from：" + BleStringUtils.formatUuid(characteristic),
						3);
				data = PacketBuilder.encrypt(data, owner.key);
				MessageWorker.access$7700(owner, data, true,
						PacketProfile.PACKET_RESPONSE_COMMAND,
						OperationResult.RESPONSE_CALL_MESSAGE);
			} else if ((data[2] & 0xff) == 0x04) {
				BleLogger.log(this, "data:" + DataConverter.toHexString(data), 3);
				// Type 0x04 is decoded and pushed as a notification.
				owner.getPushDispatcher().sendPushNotify(owner.deviceId, MessageDecoder.decode(data));
			} else if ((data[2] & 0xff) == 0xa1) {
				// Type 0xa1 is split into packets, and each one is printed and sent in order as a
				// call-message response.
				byte[][] response = MessageSplitter.getInstance().split(data);
				System.err.println("response:" + response);
				for (int i = 0; i < response.length; i++) {
					System.err.println("response[" + i + "]:" + DataConverter.formatHex(response[i]));
					MessageWorker.access$7700(owner, response[i], true,
							PacketProfile.PACKET_RESPONSE_COMMAND,
							OperationResult.RESPONSE_CALL_MESSAGE);
				}
			}

		}

	}

	@Override
	public void onCharacteristicWrite(UUID service, UUID characteristic, byte[] data, OperationResult operation) {
		// Only ANCS writes are handled. A pending GATT task finishes the current step. Otherwise
		// the call-message profile is pushed 600 ms later through the handler, or at once when
		// there is no handler.
		if (service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
			if (owner.findGattTask(false) != null) {
				owner.finishCurrentStep();
			} else {
				if (null != owner.handler) {
					owner.handler.postDelayed(new PushCallMessageTask(this), 600L);

				} else {
					owner.getPushDispatcher().sendPushProfile(owner.deviceId, PacketProfile.PUSH_CALL_MESSAGE);
				}
			}
		}
	}

	@Override
	public void onCharacteristicRead(UUID service, UUID characteristic, byte[] data) {
		// Only device-info reads are handled and finish the step; reads on other services leave
		// the current step open.
		if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(service)) {
			owner.handleCharacteristic(service, characteristic, data);
			owner.finishCurrentStep();
		}

	}

}
