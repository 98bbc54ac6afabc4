/*
 * Runs a Bluetooth LE connection that writes a Wi-Fi SSID and password to a device in chunks and
 * reports whether configuration succeeded. connectDevice passes a step queue and the
 * WifiGattCallback to the base connector. As each step comes up, handleWriteState starts the
 * matching read, indication setup or first chunk write, and writeNextWifiChunk sends the following
 * chunks from the shared packetBuffer. Failures go through finishConnection, which reports a
 * config failure if one is still due, releases the connection, cancels the delayed tasks and
 * resets the retry count. reconnectDevice rebuilds the queue from the SSID and password stored by
 * the setters, so those must be set before a retry.
 */
package com.calrovia.ble.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.core.ConfigInfo;
import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.connector.AbstractDeviceConnector;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.protocol.result.OperationResult;
import com.calrovia.ble.protocol.step.ProtocolQueueFactory;
import com.calrovia.ble.protocol.step.ProtocolStep;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConfigState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.bluetooth.gatt.task.GattTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class WifiDeviceConnector extends AbstractDeviceConnector {
	ProtocolType protocolType;

	/**
	 * 当前回调的描述对象
	 */
	private BleGattCallback connectCallback;
	/**
	 * Sent with the SSID/password characteristic UUID on every chunk write.
	 */
	UUID deviceUuid;
	/**
	 * Posted on the handler and removed again by cancelPendingTasks.
	 */
	Runnable timeoutTask;

	/**
	 * Incremented by reconnectDevice, checked against 5 in retryReconnect and reset to 0 by
	 * finishConnection.
	 */
	private int reconnectCount;
	private String wifiSsid;

	private String wifiPassword;
	/**
	 * Last config result reported; connectDevice sets it back to null so each new attempt can
	 * report a failure once.
	 */
	private DeviceConfigState configState;

	public WifiDeviceConnector(String deviceAdress, LsDeviceInfo mDeviceInfo, Context context) {
		super(deviceAdress);
		this.connectCallback = new WifiGattCallback(this);
		this.timeoutTask = new TimeoutTask(this);
		super.init(deviceAdress, mDeviceInfo, context);
		this.reconnectCount = 0;
		this.pendingCallback = null;
		this.packetBuffer = null;
	}

	@Override
	public DeviceUpgradeStatus getUpgradeStatus() {
		// Always null; this connector reports no upgrade status.
		return null;
	}

	@Override
	protected void onIdle() {
		// do nothing...

	}

	@Override
	public String getDeviceAddress() {
		return this.deviceAddress;
	}

	private void cancelPendingTasks() {
		// removeCallbacks drops any pending posts of these runnables, so a late timeout or
		// reconnect cannot fire after the connection ends.
		if (this.handler != null) {// 取消正在处理的任务
			this.handler.removeCallbacks(this.timeoutTask);
			this.handler.removeCallbacks(this.reconnectTask);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	// -----------------------------------连接超时或者重连Task-----------------------------------------------

	final void retryReconnect() {
		// With count 4 a reconnect is posted after one second; at count 5 the connector gives up,
		// frees itself and reports DISCONNECTED directly.
		if (this.reconnectCount < 5) {
			printLogMessage(getPrintLogInfo(
					"reconnect device with count=" + this.reconnectCount, 1));
			this.handler.postDelayed(this.reconnectTask, 1000L);

		} else {
			// notify failed to connect device...
			printLogMessage(getPrintLogInfo(
					"failed to reconnect device with count=" + this.reconnectCount, 1));
			finishConnection(DisconnectStatus.CANCEL);
			deviceState = DeviceState.FREE;
			if (this.getCallback() != null) {
				this.getCallback().onConnectStateChanged(this.getDeviceId(), DeviceConnectState.DISCONNECTED, this);
			}
		}
	}

	/**
	 * 发送下一段ssid或者密码
	 */
	final void writeNextWifiChunk() {
		// Each call removes and writes the head of the chunk list, so one call sends exactly one
		// chunk.
		if (currentStep == ProtocolStep.WRITE_WIFI_SSID) {
			ArrayList<byte[]> mList = packetBuffer.getPacketList();
			if (mList == null || mList.size() <= 0) {
				// An empty SSID list means every SSID chunk has gone out, so the next protocol
				// step is started at once.
				handleWriteState(getNextStep());
			} else {
				byte[] payload;
				payload = mList.remove(0);
				writeWifiPacket(payload);
			}
			return;
		} else if (currentStep == ProtocolStep.WRITE_WIFI_PASSWORD) {
			ArrayList<byte[]> mList = packetBuffer.getPacketList();
			if (mList != null && mList.size() > 0) {
				byte[] payload;
				payload = mList.remove(0);
				writeWifiPacket(payload);
			} else {
				// When the password chunks run out, only currentStep advances; no further step is
				// started from here.
				currentStep = getNextStep();
			}
			return;
		} else {
			return;
		}
	}

	private void writeWifiPacket(byte[] payload) {
		// writeCharacteristic only queues the chunk; executeWriteTask then sends it.
		writeCharacteristic(payload, deviceUuid, BleUuids.WRITE_WIFI_SSID_PASSWORD, 2,
				PacketProfile.UNKNOWN, OperationResult.UNKNOWN);
		// call method to write data...
		executeWriteTask();
	}

	// -----------------------------协议最终操作处理-----------------------------------------------
	private void handleWriteState(ProtocolStep step) {
		// Dispatches on the step taken from the protocol queue; any step not listed here ends the
		// connection.
		switch (step) {
		case READ_DEVICE_INFO:
			// When nothing is left to read, recursion moves straight on to the following step.
			if (this.hasMoreDeviceInfoToRead()) {
				super.readDeviceInfo((List) null);
			} else {
				this.handleWriteState(getNextStep());
			}
			break;
		case SET_INDICATE_FOR_CHARACTERISTICS:
			// sendPending is cleared before indications are enabled for the builder's
			// characteristics.
			this.sendPending = false;
			super.setIndications(null, this.packetBuilder.getIndicateCharacteristics());
			break;
		case WRITE_WIFI_SSID:
			ArrayList<byte[]> mList = packetBuffer.getPacketList();
			// Only the first chunk is written here; writeNextWifiChunk sends the rest after each
			// write.
			if(mList != null && mList.size() > 0){
				byte[] payload;
				payload = mList.remove(0);
				writeWifiPacket(payload);
			}else{
				String message = getGeneralLogInfo(deviceAddress,
						"failed to write wifi ssid,is null...",
						ConnectLogType.Warning_Message, null, true);
				this.printLogMessage(message);
				this.finishConnection(DisconnectStatus.CANCEL);
			}
			break;
		case WRITE_WIFI_PASSWORD:
			ArrayList<byte[]> mLists = packetBuffer.getPacketList();
			if(mLists != null && mLists.size() > 0){
				byte[] payload;
				payload = mLists.remove(0);
				writeWifiPacket(payload);
			}else{
				String message = getGeneralLogInfo(deviceAddress,
						"failed to write wifi password,is null...",
						ConnectLogType.Warning_Message, null, true);
				this.printLogMessage(message);
				this.finishConnection(DisconnectStatus.CANCEL);
			}


			break;
		case WAITING_FOR_DISCONNECT:
			BleLogger.print(this, "failed to config device's wifi password...", 1);

			// 23 is reported when phone Bluetooth is off, 24 otherwise.
			int statusCode = 24;
			if(!BluetoothStateManager.getInstance().isBluetoothEnabled()){// 手机蓝牙未打开
				statusCode = 23;
			}
			this.notifyConfigResult(this.deviceInfo, DeviceConfigState.CONFIG_FAILURE,statusCode);
			// notifyConfigResult has already set deviceState to FREE, so finishConnection will not
			// report a second failure.
			this.finishConnection(DisconnectStatus.CANCEL);
			break;
		default:
			// 异常状态，直接断开连接...
			this.finishConnection(DisconnectStatus.CANCEL);
			break;

		}
	}

	/**
	 * 回调配置结果
	 */
	private void notifyConfigResult(LsDeviceInfo device, DeviceConfigState state, int originCode) {
		// A repeated CONFIG_FAILURE is dropped, so failure reaches the callback once per attempt;
		// CONFIG_SUCCESS is always passed on.
		if (this.configState == state && DeviceConfigState.CONFIG_FAILURE == state) {
			return;
		}
		this.configState = state;
		// The log flag is true only for success.
		boolean logResults = false;
		String string = "call back config results >> failure";
		if (DeviceConfigState.CONFIG_SUCCESS == state) {
			logResults = true;
			string = "call back config results >> success";
		}
		String logMessage = getGeneralLogInfo(deviceAddress, string,
				ConnectLogType.Pair_Results, null, logResults);
		printLogMessage(logMessage);

		if (this.getCallback() != null) {
			this.getCallback().onConfigResult(this.deviceInfo, state, originCode);
		}
		// Any reported result, success or failure, frees the connector for a new connectDevice
		// call.
		this.deviceState = DeviceState.FREE;
	}

	/**
	 * 管理连接状态
	 * 
	 * @param lsConnectionState
	 */
	private void notifyConnectState(DeviceConnectState lsConnectionState) {
		// 回调上层连接状态
		updateConnectState(lsConnectionState);
		// Only terminal states reach the callback; other states are recorded by updateConnectState
		// alone.
		if (DeviceConnectState.CONNECTED_SUCCESS == lsConnectionState
				|| DeviceConnectState.DISCONNECTED == lsConnectionState
				|| DeviceConnectState.CONNECTED_FAILED == lsConnectionState) {
			System.err.println("callback device connect state >>" + lsConnectionState);
			if (this.getCallback() != null) {
				this.getCallback().onConnectStateChanged(this.getDeviceId(), lsConnectionState, this);
			}

		}

	}

	/**
	 * 结束连接处理，并根据不同的回调状态,回调不同的消息类型
	 * 
	 */
	private void finishConnection(DisconnectStatus status) {
		// Still being in CONFIG_WIFI_PASSWORD means no result was reported, so failure code 24 is
		// sent before the connection is released.
		if (DeviceState.CONFIG_WIFI_PASSWORD == this.deviceState) {
			int statusCode = 24;
			
			this.printLogMessage(getPrintLogInfo("failed to config device,status error >>"
					+ this.describeState(), 1));
			this.notifyConfigResult(this.deviceInfo, DeviceConfigState.CONFIG_FAILURE,statusCode);

		}
		super.releaseConnection();
		// 取消掉所有的异步处理任务...
		this.cancelPendingTasks();
		this.reconnectCount = 0;
		// 回调状态连接状态
		if (DisconnectStatus.REQUEST != status) {
			this.notifyDisconnected(status);
		}
	}

	@Override
	public void disconnect() {
		// 结束连接..
		this.cancelPendingTasks();
		this.clearTasks();
		super.closeGatt();

		this.finishConnection(DisconnectStatus.REQUEST);
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, Queue packets, boolean highSignal,
			DeviceState operation) {
		// do nothing;

	}

	@Override
	protected void reconnectDevice() {
		// 重新发包；
		if(!BluetoothStateManager.getInstance().isBluetoothEnabled()){
			String errorMessage = getSupperLogInfo(deviceAddress,
					"failed to reconnect device,bluetooth status error..",
					ConnectLogType.Reconnect_Message, null, false);
			printLogMessage(errorMessage);
			this.notifyConfigResult(deviceInfo,DeviceConfigState.CONFIG_FAILURE, 23);
			this.finishConnection(DisconnectStatus.CANCEL);
			return;
		}

		// Set to FREE so the state check in connectDevice accepts the new attempt.
		this.deviceState = DeviceState.FREE;

		reconnectCount++;
		String logMessage = "reconnect device with count=" + this.reconnectCount;
		String log = getSupperLogInfo(deviceAddress, logMessage,
				ConnectLogType.Reconnect_Message, null, true);
		this.printLogMessage(log);
		Queue payload;
		// The factory takes the password first, then the SSID.
		payload = ProtocolQueueFactory.createWifiConfigQueue(wifiPassword, wifiSsid);

		this.connectDevice(this.deviceAddress, payload, DeviceState.CONFIG_WIFI_PASSWORD);
	}

	@Override
	protected void onPacketWritten(GattTask data) {

	}

	@Override
	protected void onPacketNotified(GattTask data) {
		
	}

	@Override
	protected void onPacketIndicated(GattTask data) {
	}

	@Override
	public void setConfigInfo(ConfigInfo mConfigInfo) {
		this.configInfo = mConfigInfo;
	}

	@Override
	public void handlePushMessage(BasePushMessage message) {
		// do nothing....
	}

	/**
	 * 连接指定的设备
	 * 
	 * @param deviceAddress
	 *            目标设备的MAC地址
	 */
	@Override
	public void connectDevice(final String deviceAddress, final Queue packets,
			final DeviceState state) {
		// Only a FREE connector may start a connection; otherwise the request is logged and
		// dropped.
		if (DeviceState.FREE != this.deviceState) {//判断当前是否处于空闲状态
			String errorMessage = "failed to send connect device request,status error="
					+ this.deviceState;
			String logMessage = getGeneralLogInfo(deviceInfo.getMacAddress(),
					errorMessage, ConnectLogType.Warning_Message, null, false);
			this.printLogMessage(logMessage);
			return;
		}
		// An address that fails Android's MAC format check, or a null queue, is rejected without
		// connecting.
		if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress) || packets == null) {
			String errorMessage = "failed to send connect device request"
					+ " with address=" + deviceAddress;
			String logMessage = getGeneralLogInfo(deviceInfo.getMacAddress(),
					errorMessage, ConnectLogType.Warning_Message, null, false);
			this.printLogMessage(logMessage);
			return;
		}
		// 发送GATT并保存
		this.sendPending = false;
		this.configState = null;
		super.connect(deviceAddress, packets, this.connectCallback, state);
	}

	@Override
	public DeviceConnectState getConnectState() {
		return this.connectState;
	}

	public void setWifiSsid(String wifiSsid2) {
		this.wifiSsid = wifiSsid2;

	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;

	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}
}
