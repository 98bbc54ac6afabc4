/*
 * Turns GATT events into moves through the ConnectionManager's protocol steps, reading and writing
 * its fields such as currentStep, descriptorEnabled and deviceId directly. A successful
 * connection, a finished read during the device-ID step and an enabled indication each advance the
 * step through nextStep and executeStep. A disconnect during pairing retries, reports a result
 * code or closes, depending on the step reached. Device-info reads go to the manager, and
 * pedometer notifications go to its parser.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.manager.DeviceManager;
import com.calrovia.ble.core.manager.log.ConnectLogType;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.result.OperationResult;
import com.calrovia.ble.protocol.state.ProtocolStep;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bluetooth.BluetoothAdapterHelper;
import com.calrovia.ble.bluetooth.connect.event.ConnectEvent;
import com.calrovia.ble.util.BleStringUtils;
import com.calrovia.ble.util.DataConverter;

import java.util.UUID;

/**
 * 蓝牙连接回调类
 *
 */

class ConnectionCallback extends BleGattCallback {

	final ConnectionManager manager;

	ConnectionCallback(ConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID service, UUID characteristic) {
		if (CharacteristicStatus.READ_DONE == status) {
			ProtocolStep ps = manager.currentStep;
			if (ProtocolStep.READ_DEVICE_ID == ps) {
				manager.executeStep(manager.nextStep());
			}
		} else if (CharacteristicStatus.ENABLE_DONE == status) {
			manager.descriptorEnabled = true;
			// The step only moves when indications are needed and the manager is waiting at the
			// indicate step. The new step is stored even when it is not run, and only
			// WRITE_AUTH_RESPONSE is executed here.
			if (manager.needIndicate && manager.currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
				manager.currentStep = manager.nextStep();
				if (manager.currentStep == ProtocolStep.WRITE_AUTH_RESPONSE) {
					manager.executeStep(manager.currentStep);
				}
			}
		}

	}

	@Override
	public void onConnected(ConnectEvent evt) {
		manager.updateDeviceState(DeviceConnectState.CONNECTED_SUCCESS);
		manager.executeStep(manager.nextStep());
	}

	@Override
	public void onTimeoutRefresh(String operatorId) {
		// Pushes the pending timeout back to 70 seconds from now, but only while timeoutCount is
		// zero; removing the callback first leaves a single timeout queued.
		if (manager.handler != null && manager.timeoutCount == 0) {
			manager.handler.removeCallbacks(manager.timeoutTask);
			manager.handler.postDelayed(manager.timeoutTask, 70000L);
		}
	}

	@Override
	public void onConnectionStateChanged(String deviceAddress, DeviceConnectState connectState) {
		manager.updateDeviceState(connectState);
		if (DeviceConnectState.DISCONNECTED == connectState) {
			// A disconnect the manager asked for ends with REQUEST status and a release. An
			// unexpected one closes the GATT and, while pairing, is logged as abnormal.
			if (manager.isDisconnectRequested()) {
				manager.disconnect(DisconnectStatus.REQUEST, 4);
				manager.release();
			} else if (manager.gatt != null) {
				manager.closeGatt();
				if (DeviceState.PAIRING == manager.deviceState) {
					DeviceManager.getInstance().recordConnectLog(manager.device, ConnectLogType.Abnormal_Disconnect,
							true, manager.connectLogData(), null);
					ProtocolStep ps = manager.currentStep;
					// Steps up to the auth response are retried if Bluetooth is still on, and
					// otherwise reported with code 5. From the disconnect write onward, the link
					// loss is reported as code 0.
					switch (ps) {
					case CONNECT_DEVICE:
					case SET_NOTIFY_FOR_CHARACTERISTICS:
					case RECEIVE_RANDOM_NUMBER:
					case READ_DEVICE_ID:
					case WRITE_AUTH_RESPONSE:
						if (BluetoothAdapterHelper.getInstance().isEnabled()) {
							manager.retryConnect();
						} else {
							manager.notifyResult(manager.deviceInfo, 5);
						}
						break;
					case WRITE_DISCONNECT:
					case PROCESSING_PAIRED_RESULTS:
						manager.notifyResult(manager.deviceInfo, 0);
						break;
					// Any other pairing step closes the connection with CLOSE status and releases
					// the manager.
					default:
						BluetoothAdapterHelper.getInstance().isEnabled();
						manager.disconnect(DisconnectStatus.CLOSE, -1);
						manager.release();
					}
				}
			}
		}

	}

	@Override
	public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] value) {
		if (service.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)) {
			manager.pedometerParser.parseData(characteristic, value, "AA01");
		}

	}

	@Override
	public void onOperationComplete(java.util.UUID service, java.util.UUID characteristic, byte[] value, OperationResult operationResult) {
		manager.onOperationDone();
	}

	@Override
	public void onCharacteristicRead(java.util.UUID service, java.util.UUID characteristic, byte[] value) {
		// Every device-info read goes to the manager; the system ID is also stored as the device
		// id below.
		if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(service)) {
			manager.onReadValue(service, characteristic, value);
			manager.onDeviceInfoRead();
		}
		if (BleUuids.DEVICEINFO_SERVICE_UUID.equals(service) && BleUuids.DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID.equals(characteristic)) {
			manager.deviceId = DataConverter.toHexString(value);
			// The hex form is cut to at most 12 characters: a 16-character string keeps its first
			// 12, and a shorter one stays whole.
			manager.deviceId = manager.deviceId.substring(0, Math.min(12, manager.deviceId.length()));
			String message = "R<<deviceid<< " + DataConverter.toReadableString(value) + ",deviceId=" + manager.deviceId;
			manager.printLogMessage(manager.getGeneralLogInfo(manager.device, message, ConnectLogType.Read_Character, BleStringUtils.toUuidString(characteristic), true));
			manager.deviceInfo.setDeviceId(manager.deviceId);
		}
	}

}
