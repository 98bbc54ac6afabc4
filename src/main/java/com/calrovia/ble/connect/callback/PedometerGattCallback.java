/*
 * Drives a PedometerConnection's protocol steps from Bluetooth GATT events. Every method reads and
 * changes fields on that one connection. Service discovery has to run first: it resolves the
 * protocol, creates protocolHandler, builds the step queue and loads the characteristic queue, and
 * later notifications decode through that handler. Writes, reads and status changes then finish
 * the current step or start the next one. Notifications are routed by service to the decoder, to
 * the caller service for heart rate, or to call-message handling chosen by byte 2. While
 * upgradeStatus is UPGRADING, change, write and read events are only logged.
 */
package com.calrovia.ble.connect.callback;

import android.os.Message;

import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.core.registry.DeviceRegistry;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.PacketBuilder;
import com.calrovia.ble.protocol.ProtocolHandlerFactory;
import com.calrovia.ble.protocol.ProtocolResolver;
import com.calrovia.ble.protocol.packet.OperationResult;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.protocol.step.ProtocolStepFactory;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bean.constant.RealtimeHeartRateDataSyncState;
import com.calrovia.ble.bean.constant.TimePeriod;
import com.calrovia.ble.bluetooth.gatt.model.ConnectEvent;
import com.calrovia.ble.bluetooth.gatt.model.GattTask;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.message.MessageSplitter;
import com.calrovia.ble.message.codec.MessageDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class PedometerGattCallback extends BleGattCallback {

	/**
	 * The connection whose state this callback reads and changes; each override acts only on this
	 * instance.
	 */
	final PedometerConnection connection;

	PedometerGattCallback(PedometerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onCharacteristicStatusChange(CharacteristicStatus action, boolean isSetCharacteristic, UUID service, UUID characteristic) {
		// DISABLE_DONE and ENABLE_DONE go with their service and characteristic to separate
		// PedometerConnection access methods, while READ_DONE only completes the current step.
		if (CharacteristicStatus.DISABLE_DONE == action) {
			PedometerConnection.access$7200(connection, action, service, characteristic);
		} else if (CharacteristicStatus.ENABLE_DONE == action) {
			PedometerConnection.access$10500(connection, action, service, characteristic);
		} else if (CharacteristicStatus.READ_DONE == action) {
			connection.finishCurrentStep();
		} else if (CharacteristicStatus.ENABLE_CHARACTERISTIC == action
				&& (null != service && service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID))) {
			// Reached only for ENABLE_CHARACTERISTIC on the ANCS service; any other action, and a
			// null service, fall through without effect.
			connection.ancsEnabled = true;
			// Before login on a call-only service type, enabling ANCS itself reports
			// CONNECTED_SUCCESS and parks the step at waiting for data; otherwise an existing
			// caller service is told the call service is AVAILABLE.
			if (!connection.loggedIn && connection.serviceType == GattServiceType.CALL_SERVICE) {
				PedometerConnection.access$7500(connection, DeviceConnectState.CONNECTED_SUCCESS);
				connection.currentStep = ProtocolStep.WAITING_TO_RECEIVE_DATA;
			} else if (connection.getCallerService() != null) {
				connection.getCallerService().onCallerServiceStateChange(connection.deviceId, CallerServiceState.AVAILABLE);
			}
		}
	}

	@Override
	public void onServicesDiscovered(ConnectEvent event) {
		// An UNKNOWN result cancels the connection before any handler or step queue exists, so
		// nothing later in this method runs for such a device.
		connection.protocolType = ProtocolResolver.getInstance().resolve(event.getServices());
		if (connection.protocolType == ProtocolType.UNKNOWN) {
			String status = "failed to parse device protocol,service="
					+ (event.getServices() == null ? "null" : event.getServices().toString());
			connection.printLogMessage(connection.getGeneralLogInfo(connection.deviceId, status,
					ConnectLogType.Warning_Message, null, true));
			PedometerConnection.access$7800(connection, DisconnectStatus.CANCEL);
			return;
		}

		// The type string is stored on the device before the factory builds the handler from that
		// device and the connection config.
		connection.device.setProtocolType(connection.protocolType.toString());
		connection.protocolHandler = ProtocolHandlerFactory.getInstance().create(connection.device,
				connection.connectionConfig);

		// For A5 devices requested as a WeChat pedometer, the service type is widened to ALL. Both
		// branches replace stepQueue: A5 gets its own sequence, and every other resolved protocol
		// gets the WECHAT_PEDOMETER sequence.
		if (ProtocolType.A5 == connection.protocolType) {
			if ((ProtocolType.WECHAT_CALL_PEDOMETER == connection.connectProtocol || ProtocolType.WECHAT_PEDOMETER == connection.connectProtocol)) {
				connection.serviceType = GattServiceType.ALL;
				BleLogger.log(this, "Warning,reset enable gatt service type  >>>>" + connection.serviceType, 3);
			}
			connection.stepQueue = ProtocolStepFactory.create(ProtocolType.A5);
		} else {
			connection.stepQueue = ProtocolStepFactory.create(ProtocolType.WECHAT_PEDOMETER);
		}
		BleLogger.log(this, "Warning,reset the protocol process queue  >>>>", 3);

		// The same characteristic queue is loaded into processQueue, logged, and for unregistered
		// devices handed to enableServices.
		Queue queue = BleStringUtils.toCharacteristicQueue(event.getCharacteristics(), connection.protocolType);
		connection.processQueue.loadSteps(queue);

		String message = "protocol=" + connection.protocolType + "; characteristics{" + BleStringUtils.formatQueue(queue)
				+ "}; type=" + connection.serviceType;
		connection.printLogMessage(connection.getGeneralLogInfo(connection.deviceId, message,
				ConnectLogType.Data_Parse, null, true));

		// A registered device goes straight to its next protocol step; an unregistered one first
		// has the two listed type strings enabled together with the queue.
		if (DeviceRegistry.getInstance().isDeviceRegistered(connection.deviceId)) {

			ProtocolStep step = connection.getNextStep();
			PedometerConnection.access$7000(connection, step);
		} else {
			List<String> types = new ArrayList<String>();
			types.add("A501");
			types.add("FEC8");
			connection.enableServices(types, queue);
		}
	}

	@Override
	public void onReset(String macaddr) {
		// Any reset from the GATT layer clears the connection's steps, whatever the address passed
		// in.
		connection.resetSteps();
	}

	@Override
	public void onConnectionStateChange(String deviceId, DeviceConnectState status) {
		// Every state is forwarded first. On DISCONNECTED, period data is requested only when the
		// sync period is PERIOD_MAX, and cleanup runs afterwards.
		PedometerConnection.access$7500(connection, status);
		if (DeviceConnectState.DISCONNECTED == status) {
			if (connection.getSyncPeriod() == TimePeriod.PERIOD_MAX) {
				connection.requestPeriodData();
			}
			connection.cleanupAfterDisconnect();
		}
	}

	@Override
	public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] data) {
		// During an upgrade, notifications are logged and nothing is decoded or forwarded.
		if (DeviceUpgradeStatus.UPGRADING == connection.upgradeStatus) {
			String message = "undefine characteristic change event,status error >> " + connection.upgradeStatus;
			connection.printLogMessage(connection.getSupperLogInfo(connection.deviceId, message,
					ConnectLogType.Upgrade_Message, null, true));
		} else {
			// A5 data is decoded with the "AA01" argument and WeChat data with null. Heart-rate
			// data is forwarded as hex only while sync is START. Other services are dropped, and
			// ANCS data is dropped unless it has at least 3 bytes.
			if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
				connection.protocolHandler.decode(characteristic, data, "AA01");
			} else if (service.equals(BleUuids.STANDARD_HEART_RATE_SERVICE_UUID)) {
				if (RealtimeHeartRateDataSyncState.START == connection.heartRateSyncState) {
					connection.getCallerService().onRealtimeHeartRateData(connection.device, DataConverter.toHexString(data), service,
							characteristic);
				} else {
					String message = "failed to callback realtime heart rate data...";
					connection.printLogMessage(connection.getGeneralLogInfo(connection.deviceName, message,
							ConnectLogType.Program_Exception, null, true));
				}
			} else if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
				connection.protocolHandler.decode(characteristic, data, null);
			} else if (service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID) && data != null && data.length > 2) {
				// the byte at index 2 selects the kind of call message
				if ((data[2] & 0xff) == 0xa0) {
					// Masking with 0xff lets the signed byte compare in the range 0..255: a byte
					// of -96 becomes 160, which equals 0xa0. This case is logged as a hang-up
					// request.
					String message = "request hang up now....";
					connection.printLogMessage(connection.getGeneralLogInfo(connection.deviceId, message,
							ConnectLogType.Warning_Message, null, true));
					// The received bytes are encrypted with the connection key and sent back as a
					// call-message response command.
					data = PacketBuilder.encrypt(data, connection.key);
					PedometerConnection.access$9100(connection, data, true,
							PacketProfile.PACKET_RESPONSE_COMMAND,
							OperationResult.RESPONSE_CALL_MESSAGE);
				} else if ((data[2] & 0xff) == 0x04) {
					// Type 0x04 is decoded into a message and pushed to the dispatcher as a
					// notification.
					connection.getPushDispatcher().sendPushNotify(connection.deviceId, MessageDecoder.decode(data));
				} else if((data[2] & 0xff) == 0xa1){
					// Type 0xa1 is split into separate packets, and each is sent in order as a
					// call-message response; an empty split sends nothing.
					byte[][] exchange = MessageSplitter.getInstance().split(data);
					for(int i=0;i<exchange.length;i++){
						PedometerConnection.access$9100(connection, exchange[i], true,
								PacketProfile.PACKET_RESPONSE_COMMAND,
								OperationResult.RESPONSE_CALL_MESSAGE);
					}
					
				}
			}
		}
	}

	@Override
	public void onCharacteristicWrite(UUID service, UUID characteristic, byte[] data, OperationResult operation) {
		// Push-command writes are forwarded before the upgrade check, so they reach the dispatcher
		// with the session key even during an upgrade.
		if (OperationResult.RESPONSE_PUSH_COMMAND == operation) {
			connection.getPushDispatcher().sendPushData(connection.deviceId, data, service, characteristic,
					connection.sessionKey);
		}

		if (DeviceUpgradeStatus.UPGRADING == connection.upgradeStatus) {
			String message = "undefine characteristic write event,status error >> " + connection.upgradeStatus;
			connection.printLogMessage(connection.getSupperLogInfo(connection.deviceId, message,
					ConnectLogType.Upgrade_Message, null, true));
		} else {
			if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
				// On A5, a finished auth-response write reports CONNECTED_SUCCESS and starts the
				// next step directly; any other A5 write only finishes the current step.
				if (connection.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) {
					PedometerConnection.access$7500(connection, DeviceConnectState.CONNECTED_SUCCESS);
					PedometerConnection.access$7000(connection, connection.getNextStep());
				} else {
					connection.finishCurrentStep();
				}
			} else if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)) {
				// On WeChat, writes made outside the auth-response step just finish that step.
				if (connection.currentStep != ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					connection.finishCurrentStep();
					return;
				}
				// When the pending task is itself the WeChat auth response, finishing the step
				// handles it instead of advancing here.
				GattTask task = connection.findGattTask(false);
				if (null != task && task.getCommand() != null
						&& OperationResult.RESPONSE_WECHAT_AUTH == task.getCommand().getOperation()) {
					connection.finishCurrentStep();
					return;
				}
				// Otherwise the step advances. The init response is started here only when an init
				// is pending and it is the next step; in any other case currentStep is set but not
				// run.
				connection.currentStep = connection.getNextStep();
				if (connection.wechatInitPending
						&& connection.currentStep == ProtocolStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
					PedometerConnection.access$7000(connection, connection.currentStep);
				}
			} else if (service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
				// Any completed ANCS write finishes the step.
				connection.finishCurrentStep();
			}

		}
	}

	@Override
	public void onCharacteristicRead(UUID service, UUID characteristic, byte[] data) {
		if (DeviceUpgradeStatus.UPGRADING == connection.upgradeStatus) {
			String message = "undefine characteristic read event,status error >> " + connection.upgradeStatus;
			connection.printLogMessage(connection.getSupperLogInfo(connection.deviceId, message,
					ConnectLogType.Upgrade_Message, null, true));
		} else {
			// ANCS read data is posted to the connection's handler with arg1 = 3, so it is
			// processed on that handler's thread. Every read made outside an upgrade then finishes
			// the current step, whatever its service.
			if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(service)) {
				Message msg = connection.handler.obtainMessage();
				msg.arg1 = 3;
				msg.obj = data;
				connection.handler.sendMessage(msg);
			}
			connection.finishCurrentStep();
		}
	}

}
