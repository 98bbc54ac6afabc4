/*
 * Manages the BLE connection to one blood pressure device: connecting, reconnecting,
 * disconnecting, sending push messages and running the steps of a sync flow. connectDevice goes
 * ahead only when deviceState is FREE and the address is valid. It then passes the task queue and
 * this object's gatt callback to startConnect. reconnect either rebuilds the queue and reconnects
 * with SYNCING, or tears the connection down and returns the device to the listener through
 * onReconnect. handleWorkingState maps each ProtocolStep to a read, a write or a command. It
 * shares state with the base class, including deviceState, connectState, protocolStep,
 * reconnectCount and the pending queue.
 */
package com.calrovia.ble.connect.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.CurrentTime;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.bluetooth.gatt.task.GattTask;
import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.PacketListener;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.core.scan.ScanManager;
import com.calrovia.ble.device.BleUuids;
import com.calrovia.ble.device.BmpUuid;
import com.calrovia.ble.device.GattService;
import com.calrovia.ble.device.connect.BaseDeviceConnection;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.device.protocol.ProtocolStep;
import com.calrovia.ble.device.protocol.QueueBuilder;
import com.calrovia.ble.device.result.OperationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * the device connection
 */
public class DeviceConnectionTask extends BaseDeviceConnection {

	/**
	 * Created with this instance and handed to startConnect on every connect, so GATT events for
	 * each attempt come back to this connection.
	 */
	private BleGattCallback connectCallback = new BloodPressureGattCallback(this);
	int retryCount;

	public DeviceConnectionTask(String macAddress, LsDeviceInfo deviceInfo, Context context) {

		super(macAddress);
		// The counters and pending fields are reset after initialize, so a new connection starts
		// with zero reconnects and no pending queue or packet.
		super.initialize(macAddress, deviceInfo, context);

		reconnectCount = 0;
		pendingQueue = null;
		pendingPacket = null;

	}

	@Override
	public void onDeviceFound(BluetoothDevice bluetoothDevice, Queue<GattTask> protocolTasks, boolean writable,
							  DeviceState state) {
	}

	@Override
	protected void onReceiveData(GattTask task) {

	}

	@Override
	protected void onSendResult(GattTask task) {

	}

	@Override
	protected void onWriteResult(GattTask task) {

	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	protected void reconnect() {

		// With Bluetooth off the attempt is dropped before reconnectCount is touched, so it does
		// not count as a retry.
		boolean networkEnabled = BluetoothHelper.getInstance().isEnabled();
		if (!networkEnabled) {
			printLogMessage(getSupperLogInfo(macAddress, "failed to reconnect device,bluetooth status error..",
					ConnectLogType.Reconnect_Message, null, false));
			return;
		}
		// When canReconnect(3, 2) refuses, handleDisconnect with REQUEST only clears pending work
		// and sends no notification. release then frees the connection, and onReconnect hands the
		// device back to the listener so scanning can resume.
		if (!canReconnect(3, 2)) {
			String message = "resume scan device[" + macAddress + "] ;lastCacheTime:" + getLastCacheTime();
			printLogMessage(getGeneralLogInfo(macAddress, message, ConnectLogType.Cancel_Reconnect, null, true));
			handleDisconnect(DisconnectStatus.REQUEST);

			release();

			getListener().onReconnect(deviceInfo, this);
			return;
		}
		prepareSync();
		// Incremented only for attempts that are actually issued, so the logged count matches the
		// number of real reconnects.
		reconnectCount++;
		// resume device
		String message = "reconnect syncing device=" + deviceInfo.getBroadcastID() + " ; count=" + reconnectCount;
		BleLogger.log(this, message, 1);
		DeviceManager.getInstance().record(macAddress, ConnectLogType.Reconnect_Message, true, message, null);

		// A fresh queue is built from deviceInfo for each attempt. connectDevice still returns
		// early unless deviceState is FREE.
		Queue<GattTask> tasks = QueueBuilder.build(deviceInfo);
		connectDevice(macAddress, tasks, DeviceState.SYNCING);
	}

	@Override
	public void setPacketListener(PacketListener listener) {
		this.packetListener = listener;
	}

	@Override
	public void disconnect() {
		// Scanning for this address stops and pending work is dropped before the GATT disconnect
		// is sent. The later REQUEST status clears pending again without notifying listeners.
		ScanManager.getInstance().stopScan(macAddress);

		super.clearPending();

		release();
		// send disconnect request
		super.disconnectGatt();

		// check disconnect status
		handleDisconnect(DisconnectStatus.REQUEST);

	}

	private void handleDisconnect(DisconnectStatus status) {
		super.clearPending();

		// Only statuses other than REQUEST reach notifyDisconnect, so a disconnect asked for here
		// stays silent while CANCEL from a failed step is reported.
		if (DisconnectStatus.REQUEST != status) {
			notifyDisconnect(status);
		}

	}

	@Override
	public void sendPushMessage(BasePushMessage message) {
		if (message == null) {
			printLogMessage(getGeneralLogInfo(macAddress, "failed to send push message,is null",
					ConnectLogType.Warning_Message, null, true));
			return;
		}

		// The push type picks the characteristic in the custom BMP service. A type not mapped by
		// getProfileUuid yields a null UUID, which is passed on to sendPacket as is.
		PacketProfile type = message.getPushType();
		UUID serviceUUID = BmpUuid.BMPCustomService;
		UUID characteristicUUID = getProfileUuid(type);

		sendPacket(message.getPushData(), serviceUUID, characteristicUUID, 2, type, OperationResult.UNKNOWN);
		finishFlow();
	}

	private UUID getProfileUuid(PacketProfile type) {
		// Maps the three BMP push profiles (delete, get latest, time interval) to their
		// characteristics. Every other profile gives null.
		if (PacketProfile.BMP_PUSH_MEASUREMENT_DELETE == type) {
			return BmpUuid.BMPMeasurementDelete;
		} else if (PacketProfile.BMP_PUSH_MEASUREMENT_LATEST == type) {
			return BmpUuid.BMPMeasurementGetLatest;
		} else if (PacketProfile.BMP_PUSH_MEASUREMENT_TIME_INTERVAL == type) {
			return BmpUuid.BMPMeasurementTimeInterval;
		}
		return null;
	}

	@Override
	public void connectDevice(String bluetoothMac, Queue<GattTask> protocolTasks, DeviceState state) {
		// A connection that is already in use, for example one in SYNCING, rejects the request and
		// only logs a warning.
		boolean statusReady = (DeviceState.FREE == deviceState);
		if (!statusReady) {
			String message = "failed to send connect device request,status error=" + deviceState;
			printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(), message, ConnectLogType.Warning_Message,
					null, false));
			return;
		}
		boolean addressValid = BluetoothAdapter.checkBluetoothAddress(bluetoothMac);
		// Both a malformed MAC and a null task queue stop the request before any connection state
		// changes.
		if (!addressValid || protocolTasks == null) {
			String message = "failed to send connect device request with address=" + bluetoothMac;
			printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(), message, ConnectLogType.Warning_Message,
					null, false));
			return;
		}
		// The last result and the write-pending flag are cleared so the new connection does not
		// inherit them from an earlier one.
		lastResult = null;
		super.writePending = false;

		super.startConnect(bluetoothMac, protocolTasks, connectCallback, state);

	}

	private void notifyConnectState(DeviceConnectState newState) {

		updateState(newState);
		boolean connectFail = ((DeviceConnectState.CONNECTED_FAILED == newState
				|| DeviceConnectState.DISCONNECTED == newState) && deviceState == DeviceState.SYNCING
				&& (protocolStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS
				|| protocolStep == ProtocolStep.CONNECT_DEVICE));
		if (!connectFail) {
			boolean allowUpdateState = (DeviceConnectState.CONNECTED_SUCCESS == newState
					|| DeviceConnectState.DISCONNECTED == newState || DeviceConnectState.CONNECTED_FAILED == newState);

			if (allowUpdateState && getListener() != null) {
				getListener().notifyConnectState(getProfileKey(), newState, this);
			}
		}
	}

	@Override
	public DeviceConnectState getConnectState() {
		return connectState;
	}

	@Override
	public String getMacAddress() {
		return macAddress;
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}

	@Override
	protected void cancelConnectRequest() {

		// An established connection cannot be cancelled here. Only a connection that has not yet
		// reached CONNECTED_SUCCESS is torn down.
		if (DeviceConnectState.CONNECTED_SUCCESS == connectState) {
			String message = "no permission to cancel device connection,state=" + connectState;
			printLogMessage(getAdvancedLogInfo(macAddress, message, ConnectLogType.Warning_Message, null, true));
			return;
		}

		boolean networkEnabled = BluetoothHelper.getInstance().isEnabled();
		if (!networkEnabled) {
			printLogMessage(getSupperLogInfo(macAddress, "unhandle connection request,bluetooth status error..",
					ConnectLogType.Reconnect_Message, null, false));
			return;
		}
		// Timers and queues are cleared and deviceState goes back to FREE, so a later
		// connectDevice passes its guard. timeoutTask runs 5000 ms later.
		cancelTimers();
		clearQueues();

		deviceState = DeviceState.FREE;
		handler.postDelayed(timeoutTask, 5000L);
	}

	/**
	 * Writes the given time bytes to the current time characteristic of GattService, then finishes
	 * the current flow step.
	 */
	private void writeCurrentTime(byte[] timeData, PacketProfile profile, OperationResult type) {
		sendPacket(timeData, GattService.SERVICE, GattService.CURRENT_TIME, 2, profile, type);
		finishFlow();
	}

	// runs the given step of the working flow
	private void handleWorkingState(ProtocolStep nextStep) {
		// A null step is ignored, and no disconnect is triggered.
		if (nextStep == null)
			return;
		switch (nextStep) {
			case SET_INDICATE_FOR_CHARACTERISTICS: {
				// The write flag is cleared before the idle command is sent, so the command is not
				// held behind an earlier write.
				writePending = false;
				sendCommand(null, CommandFactory.idle());

			}
			break;
			case READ_BATTERY_INFO: {
				List<String> itemList = new ArrayList<String>();
				String item = "2A19";
				itemList.add(item);
				// If requestCharacteristics does not allow the read, the request from
				// buildReadRequest is sent directly instead.
				boolean allowRead = requestCharacteristics(itemList);
				if (!allowRead) {
					sendPacket(buildReadRequest());
				}
			}
			break;
			case READ_DEVICE_INFO: {
				// The device info read follows the same pattern, with a single characteristic UUID
				// and buildReadRequest as the fallback.
				boolean allowRead = requestCharacteristic(BleUuids.READ_DEVICE_INFO_CHARACTERISTIC);
				if (!allowRead) {
					sendPacket(buildReadRequest());
				}

			}
			break;
			case READ_FEATURE_INFO: {
				List<String> itemList = new ArrayList<String>();
				String item = "2A49";
				itemList.add(item);
				boolean allowRead = requestCharacteristics(itemList);
				if (!allowRead) {
					sendPacket(buildReadRequest());
				}
			}
			break;
			case SYNCING_DEVICE_TIME: {
				// The time bytes from CurrentTime are sent with UNKNOWN profile and result, since
				// no push message is tied to this write.
				byte[] timeInfo = CurrentTime.getCurrentTime();
				writeCurrentTime(timeInfo, PacketProfile.UNKNOWN, OperationResult.UNKNOWN);

			}
			break;
			case WAITING_FOR_DISCONNECT: {
				// Nothing is sent. The flow just waits for the device to deliver its measurement
				// data.
				BleLogger.log(this, "waiting to receive the measure data ...", 2);

			}
			break;
			default:
			{
				// Any step not handled above is logged with describeState and cancels the
				// connection. Because CANCEL is not REQUEST, listeners are notified.
				BleLogger.log(this, "Error,failed to handle next working flow..." + describeState(), 3);
				handleDisconnect(DisconnectStatus.CANCEL);
			}
			break;
		}
	}

	@Override
	public DeviceUpgradeStatus getUpgradeStatus() {
		return null;
	}
}
