/*
 * Runs a BLE bind or unbind session as a chain of protocol steps. runFlow performs the step in
 * currentFlow and, where no device reply is needed, moves straight to nextStep. Steps that need
 * the app's answer hand off to the connection callback, and the flow resumes when onPairConfirm,
 * onDeviceIdInput or onUnbindStateInput is called while currentFlow is at the matching write step.
 * Non-ACK writes pass through ackQueue so that one is in flight at a time, and onWriteCompleted
 * advances the flow from the ack fields and authStarted. The outcome is reported once through
 * notifyPairResult, and disconnectWith clears timers and the session.
 */
package com.calrovia.ble.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.protocol.BleUuids;
import com.calrovia.ble.protocol.CharacteristicType;
import com.calrovia.ble.protocol.PacketBuilder;
import com.calrovia.ble.protocol.packet.DataFrame;
import com.calrovia.ble.protocol.packet.ResponseType;
import com.calrovia.ble.parser.FrameAssembler;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.protocol.flow.FlowStep;
import com.calrovia.ble.protocol.flow.ProtocolStep;
import com.calrovia.ble.protocol.connection.BaseConnection;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.connect.callback.DataPackage;
import com.calrovia.ble.bean.DeviceFeature;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BindUserState;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.PairedResultsCode;
import com.calrovia.ble.bean.constant.UnbindResultsStatus;
import com.calrovia.ble.bluetooth.BluetoothHelper;
import com.calrovia.ble.bluetooth.gatt.task.GattTask;
import com.calrovia.ble.util.DataConverter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Each instance handles one device address. deviceState must be FREE before connect is accepted,
 * and it is PAIRING while results are still owed to the callback.
 */
public class PairingConnection extends BaseConnection {
	private String deviceId = null;
	private DeviceRegisterState registerState = null;
	private boolean registerOk = false;// register success
	/**
	 * Stays null until onPairConfirm sets it. Once it is set, REQUEST_BIND_STATE skips the
	 * callback and moves to the next step.
	 */
	private Integer userNumber;
	/**
	 * Passed to buildAuthResponsePacket in WRITE_AUTH_RESPONSE. Nothing in this class changes it
	 * from the empty string.
	 */
	String bindCode = "";
	/** true when the flow contains a bind notice step */
	private boolean isPairing = false;
	/** store the pair operation results */
	private OperationResult pairResult = OperationResult.DEFAULT;
	/**
	 * Created anew in each accepted connect. Every write step calls encode or encodeAck on it, so
	 * runFlow write steps must only run after connect.
	 */
	FrameAssembler packetEncoder;
	/**
	 * Holds the DataPackage objects of non-ACK writes. The head is the write currently sent to the
	 * device, and the rest wait for flushQueue.
	 */
	Queue ackQueue = new LinkedList();
	/**
	 * Cleared at SET_INDICATE_FOR_CHARACTERISTICS. Both RECEIVE_AUTH handlers only act once it is
	 * true.
	 */
	boolean authStarted;
	/**
	 * Set when the flow reaches READ_FEATURE_INFO, so a later pass through READ_DEVICE_INFO skips
	 * the characteristic read.
	 */
	private boolean deviceInfoCached = false;// read device information finish
	DataFrame ackTransport;
	private ParseListener encoderListener = new PedometerProtocolHandler(this);
	private BleGattCallback connectListener = new GattEventHandler(this);
	DeviceFeature deviceFeature;
	private PairedConfirmState pairedConfirmState;
	Runnable resendTask = new TimeoutTask(this);
	Runnable cancelResendTask = new ResendWriteTask(this);
	/**
	 * Ack fields hold 1 for success and 2 for failure; onWriteCompleted ignores any other value.
	 * Null means no ack has been recorded yet, and SET_INDICATE_FOR_CHARACTERISTICS resets them to
	 * null for each session.
	 */
	Integer registerAck;
	Integer bindResultAck;
	Integer unbindResultAck;
	/**
	 * retryConnect increments it, and disconnectWith sets it back to 0.
	 */
	int reconnectCount;
	/**
	 * Copy of the step queue given to connect, kept so retryConnect can restart with the same
	 * steps.
	 */
	private Queue pendingQueue;

	/**
	 * build a instance with the specified device info
	 * 
	 * @param deviceMacAddress
	 * @param deviceInfo
	 * @param context
	 */
	public PairingConnection(String deviceMacAddress, LsDeviceInfo deviceInfo,
							 Context context) {
		super(deviceMacAddress);
		// The base class is initialised with the address and device info before the counters and
		// flow fields are cleared.
		super.initialize(deviceMacAddress, deviceInfo, context);
		reconnectCount = 0;
		flowSteps = null;
		pendingData = null;
	}

	/**
	 * Runs from connect after super.connect. isPairing selects the bind or unbind branch in
	 * WRITE_AUTH_RESPONSE and in notifyPairResult.
	 */
	private void refreshBindFlag() {
		ackPending = false;
		isPairing = hasBindNoticeFlow();
	}

	/**
	 * Removes only resendTask and reconnectTask; cancelResend removes cancelResendTask separately.
	 */
	private void clearCallbacks() {
		if (null == handler) {
			return;
		}
		handler.removeCallbacks(resendTask);
		handler.removeCallbacks(reconnectTask);
	}

	final void cancelResend() {
		if (null == handler) {
			return;
		}
		printLogMessage(getGeneralLogInfo(macAddress, "cancel resend",
				ConnectLogType.Warning_Message, null, true));
		handler.removeCallbacks(cancelResendTask);
	}

	/**
	 * Schedules reconnectTask after 1000 ms while the count is below 2, so counts 0 and 1 retry.
	 * At a count of 2 the session ends with CANCEL and FAIL, the state goes back to FREE, and
	 * DISCONNECTED is reported.
	 */
	final void reconnect() {
		if (reconnectCount < 2) {
			printLogMessage(getPrintLogInfo("reconnect device with count="
					+ reconnectCount, 1));
			handler.postDelayed(reconnectTask, 1000l);
			return;
		}
		printLogMessage(getPrintLogInfo("failed to reconnect device with count="
				+ reconnectCount, 1));
		finishPairing(DisconnectStatus.CANCEL, OperationResult.FAIL);
		deviceState = DeviceState.FREE;
		if (getConnectionCallback() != null) {
			getConnectionCallback().onConnectStateChanged(getAddress(),
					DeviceConnectState.DISCONNECTED, this);
		}
	}

	/**
	 * Runs after a write completes. If pollAck(false) yields a package, the queue is flushed and
	 * the flow is not advanced on this call. Otherwise currentFlow decides which recorded ack
	 * moves the session on.
	 */
	final void onWriteCompleted() {
		if (pollAck(false) != null) {
			flushQueue();
			return;
		}
		Integer ackValue;
		switch (currentFlow) {
		case RECEIVE_REGISTER_RESULT:
			ackValue = registerAck;
			if (ackValue != null) {
				// Ack 1 moves to the next step and ack 2 ends the session with REGISTER_FAIL. Any
				// other value leaves the flow where it is.
				switch (ackValue) {
				case 1:// success
					runFlow(nextStep());
					break;
				case 2:// fail
					finishPairing(DisconnectStatus.CANCEL,
							OperationResult.REGISTER_FAIL);
					break;
				}
			} else {
				printLogMessage(getGeneralLogInfo(macAddress,
						"write complete slower than ACK",
						ConnectLogType.Warning_Message, null, true));
			}
			break;
		case RECEIVE_BIND_RESULT:
		case USER_INFO_CONFIRM:
			ackValue = bindResultAck;
			// Ack 1 or 2 is reported as the pair result before the flow advances, and any other
			// value advances the flow without a report. notifyPairResult only reports the first
			// result of a session.
			if (ackValue != null) {
				switch (ackValue) {
				case 1:// success
					notifyPairResult(deviceInfo, OperationResult.SUCCESS);
					break;
				case 2:// fail
					notifyPairResult(deviceInfo, OperationResult.FAIL);
					break;
				}
				runFlow(nextStep());
			} else {
				printLogMessage(getGeneralLogInfo(macAddress,
						"write complete slower than ACK",
						ConnectLogType.Warning_Message, null, true));
			}
			break;
		case RECEIVE_UNBIND_RESULT:
			ackValue = unbindResultAck;
			if (ackValue != null) {
				switch (ackValue) {
				case 1:// success
					notifyPairResult(deviceInfo, OperationResult.SUCCESS);
					break;
				case 2:// fail
					notifyPairResult(deviceInfo, OperationResult.FAIL);
					break;
				}
				runFlow(nextStep());
			} else {
				printLogMessage(getGeneralLogInfo(macAddress,
						"write complete slower than ACK",
						ConnectLogType.Warning_Message, null, true));
			}
			break;
		case RECEIVE_AUTH:
			if (authStarted) {
				// The step after RECEIVE_AUTH must be WRITE_AUTH_RESPONSE; any other step is only
				// logged and the flow stops there.
				currentFlow = nextStep();
				if (currentFlow == ProtocolStep.WRITE_AUTH_RESPONSE) {
					runFlow(currentFlow);
				} else {
					printLogMessage(getPrintLogInfo(
							"receive auth flow err,currentWorkingflow:"
									+ currentFlow, 2));
				}
			} else {
				printLogMessage(getGeneralLogInfo(macAddress,
						"write complete slower than ACK",
						ConnectLogType.Warning_Message, null, true));
			}
			break;
		}
	}



	private boolean hasBindNoticeFlow() {
		for (Object v : flowSteps) {
			ProtocolStep stepInstance = ((FlowStep) v).getStep();
			if (stepInstance == ProtocolStep.WRITE_BIND_NOTICE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * b2 is parsed as hex with its colons removed, b1 is parsed as plain hex, and the two longs
	 * are XORed. For example, 0F from b2 XOR 03 from b1 gives c, which is passed to formatHex with
	 * a width of 12.
	 */
	private String xorHex(String b1, String b2) {
		long c1 = Long.parseLong(b2.replace(":", ""), 16);
		long c2 = Long.parseLong(b1, 16);
		long value = c1 ^ c2;
		return DataConverter.formatHex(Long.toHexString(value), 12);
	}

	/**
	 * Runs one step. Steps that are skipped or done locally call runFlow(nextStep()) again, so
	 * several steps can run in a single call. Steps that write or wait on the app return, and the
	 * flow continues from onWriteCompleted or an input method.
	 */
	private void runFlow(ProtocolStep step) {
		switch (step) {
		case READ_DEVICE_INFO:// read device information
			// The device info characteristic is read only when caching is supported and nothing is
			// cached yet. If neither holds, the step is skipped.
			if (supportsCache() && !deviceInfoCached) {
				super.readCharacteristic(CharacteristicType.READ_DEVICE_INFO_CHARACTERISTIC);
			} else if (deviceInfoCached) {
				printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(),
						"R<<cache deviceInfo=" + this.deviceInfo,
						ConnectLogType.Warning_Message, null, false));
				runFlow(nextStep());
			} else {
				ProtocolStep nxt = nextStep();
				runFlow(nxt);
			}
			break;
		case READ_FEATURE_INFO:
			// Set here rather than after the read, so reaching this step counts the device info as
			// cached.
			this.deviceInfoCached = true;
			if (supportsCache() && null == deviceFeature) {
				List<String> features = new ArrayList<String>();
				// Only the feature is requested when supported and not yet known; otherwise the
				// step is skipped with or without a cached value.
				features.add("A641");
				super.requestFeatures(features);
			} else if (null != deviceFeature) {
				printLogMessage(getGeneralLogInfo(macAddress, "R<<cache feature="
								+ this.deviceFeature, ConnectLogType.Warning_Message,
						null, false));
				runFlow(nextStep());
			} else {
				runFlow(nextStep());
			}
			break;
		case SET_INDICATE_FOR_CHARACTERISTICS:// set indicate for each characteristic
			// Per-session flags and acks are cleared before notifications are enabled, so values
			// from a previous connection cannot advance this one.
			authStarted = false;
			ackPending = false;
			registerOk = false;
			registerAck = null;
			bindResultAck = null;
			unbindResultAck = null;
			super.startNotify(null, sessionInfo.getNotifyCharacteristics());
			break;
		case WRITE_DISCONNECT:
			finishPairing(DisconnectStatus.CLOSE, OperationResult.SUCCESS);
			break;
		case REQUEST_UNBIND_STATE:
			// currentFlow moves past this step before the callback, so the app's later answer is
			// checked against the following step.
			currentFlow = nextStep();
			printLogMessage(getAdvancedLogInfo(macAddress,
					"call back request unbind state,next flow " + currentFlow,
					ConnectLogType.Warning_Message, null, false));
			getConnectionCallback().onRequestUnbindState(deviceInfo.getMacAddress());
			break;
		case WRITE_UNBIND_NOTICE:// write unbind notice
			byte[] unbindContent = PacketBuilder.buildUnbindNoticePacket(BindUserState.USER1);
			writePacket(packetEncoder.encode(unbindContent),
					BleUuids.DEVICE_SERVICE_UUID_A6,
					BleUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
		case WRITE_USER_INFO:// write user information
			WeightUserInfo userInfo = this.deviceInfo.getUserInfo();
			// With no user info, the flow jumps to RECEIVE_BIND_RESULT and a positive ACK is sent
			// instead of writing a config packet.
			if (userInfo == null) {
				printLogMessage(getAdvancedLogInfo(macAddress,
						"no need to update user info,next",
						ConnectLogType.Warning_Message, null, false));
				currentFlow = ProtocolStep.RECEIVE_BIND_RESULT;
				sendAck(true);
				return;
			}
			byte[] content = PacketBuilder.buildConfigInfo(DeviceConfigInfoType.A6_WEIGHT_SCALE_USER_INFO,
					userInfo).toBytes();
			content = packetEncoder.encode(content);
			printLogMessage(getAdvancedLogInfo(macAddress,
					"update user info on pairing mode "
							+ DataConverter.toHexString(content),
					ConnectLogType.Warning_Message, null, false));
			writePacket(content, BleUuids.DEVICE_SERVICE_UUID_A6,
					BleUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
		case REQUEST_BIND_STATE:// request bind state
			// The app is asked only when neither the confirm state nor the user number is known
			// yet.
			if (pairedConfirmState != null || userNumber != null) {
				runFlow(nextStep());
			} else {
				currentFlow = nextStep();
				printLogMessage(getAdvancedLogInfo(macAddress,
						"call back request bind state,next flow "
								+ currentFlow, ConnectLogType.Warning_Message,
						null, false));
				getConnectionCallback().onRequestBindState(deviceInfo.getMacAddress());
			}
			break;
		case REQUEST_DEVICE_ID:// request device id
			// The app is asked for a device id only when neither an id nor a register state is
			// set.
			if (this.deviceId == null && null == registerState) {
				currentFlow = nextStep();
				printLogMessage(getAdvancedLogInfo(macAddress, "call back request deviceId,next flow " + currentFlow, ConnectLogType.Warning_Message, null, false));
				getConnectionCallback().onRequestCommand(deviceInfo.getMacAddress(), OperationCommand.CMD_DEVICE_ID);
			} else {
				runFlow(nextStep());
			}
			break;
		case WRITE_REGISTER:// write register account
			// deviceId and registerState come from onDeviceIdInput, which reruns this step.
			content = PacketBuilder.buildRegisterPacket(deviceId, registerState);
			writePacket(packetEncoder.encode(content),
					BleUuids.DEVICE_SERVICE_UUID_A6,
					BleUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
		case RECEIVE_REGISTER_RESULT:// receive register result
			// Advances only when registerOk is true. Otherwise the flow waits here and
			// onWriteCompleted acts on registerAck.
			if (registerOk) {// register ok
				runFlow(nextStep());
			}
			break;
		case WRITE_BIND_NOTICE:// write bind notice
			content = PacketBuilder.buildBindNoticePacket(pairedConfirmState, userNumber);
			writePacket(packetEncoder.encode(content),
					BleUuids.DEVICE_SERVICE_UUID_A6,
					BleUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
		case WRITE_AUTH_RESPONSE:// write auth request response
			// The response is mode 1 for binding and mode 2 for unbinding. It is sent only if
			// deviceFeature allows that mode, and the session closes with FAIL if not.
			// deviceFeature is dereferenced here, so it must be known by this step.
			if (isPairing) {
				if (deviceFeature.isBind()) {
					content = PacketBuilder.buildAuthResponsePacket(true, bindCode, 1);
					writePacket(packetEncoder.encode(content),
							BleUuids.DEVICE_SERVICE_UUID_A6,
							BleUuids.DEVICE_A6_WRITE_DATA_UUID);
				} else {
					finishPairing(DisconnectStatus.CLOSE, OperationResult.FAIL);
				}
			} else {
				if (deviceFeature.isUnbind()) {
					content = PacketBuilder.buildAuthResponsePacket(true, bindCode, 2);
					writePacket(packetEncoder.encode(content),
							BleUuids.DEVICE_SERVICE_UUID_A6,
							BleUuids.DEVICE_A6_WRITE_DATA_UUID);
				} else {
					finishPairing(DisconnectStatus.CLOSE, OperationResult.FAIL);
				}
			}
			break;
		case RECEIVE_AUTH:// receive auth request
			if (authStarted) {
				// A positive ACK is written only when authentication has started and an ACK is
				// pending.
				if (ackPending) {
					sendAck(true);
				}
			}
			break;
		case USER_INFO_CONFIRM:// user information confirm
			break;
		case RECEIVE_BIND_RESULT:// receive bind result
		case RECEIVE_UNBIND_RESULT:// receive unbind result
			break;
		// Any step without a case ends the session as a cancelled failure.
		default:
			finishPairing(DisconnectStatus.CANCEL, OperationResult.FAIL);
			break;
		}
	}

	/**
	 * Sends a saved package straight through the base class, skipping this class's queueing, and
	 * then flushes the queue.
	 */
	private void sendQueuedPacket(DataPackage obj) {
		if (null == obj) {
			return;
		}
		super.sendPacket(obj.getContent(), obj.getService(),
				obj.getCharacteristic(), obj.getWriteMode(),
				obj.getCmdCode(), obj.getResponseType());
		flushQueue();
	}

	/**
	 * Only the first result is kept: later calls see pairResult no longer DEFAULT and are ignored.
	 * Pairing maps REGISTER_FAIL and TIMEOUT to 9 and FAIL to 4. Unbinding maps FAIL to -1 and
	 * TIMEOUT to 8, and an unmapped case such as REGISTER_FAIL stays -2. The state is set to FREE
	 * even when no callback is set.
	 */
	private void notifyPairResult(LsDeviceInfo deviceInfo,
								  OperationResult operationResult) {
		if (null != getConnectionCallback()) {
			if (this.pairResult == OperationResult.DEFAULT) {
				this.pairResult = operationResult;
				if (isPairing) {
					int result = -2;
					switch (operationResult) {
						case SUCCESS:
							result = 0;
							break;
						case REGISTER_FAIL:
						case TIMEOUT:
							result = 9;
							break;
						case FAIL:
						case FAILED_USER_CANCEL:
							result = 4;
							break;
						case FAILED_BLUETOOTH_CLOSE:
							result = 5;
							break;
					}
					printLogMessage(getGeneralLogInfo(macAddress,
							"call back paired results >> "
									+ PairedResultsCode.getValue(result),
							ConnectLogType.Pair_Results, null,
							operationResult == OperationResult.SUCCESS));
					getConnectionCallback().onPairResults(deviceInfo, result);
				} else {
					int result = -2;
					switch (operationResult) {
						case SUCCESS:
							result = 0;
							break;
						case FAIL:
							result = -1;
							break;
						case TIMEOUT:
							result = 8;
							break;
						case FAILED_USER_CANCEL:
							result = 4;
							break;
						case FAILED_BLUETOOTH_CLOSE:
							result = 5;
							break;
					}
					printLogMessage(getGeneralLogInfo(macAddress,
							"call back unbind results >> "
									+ UnbindResultsStatus.getValue(result),
							ConnectLogType.Pair_Results, null,
							operationResult == OperationResult.SUCCESS));
					getConnectionCallback().onUnbindResults(deviceInfo, result);
				}
			}
		}
		this.deviceState = DeviceState.FREE;
	}

	private void finishPairing(DisconnectStatus status,
							   final OperationResult pairResult) {
		// Results are reported only while still PAIRING, because notifyPairResult sets FREE and a
		// second finish reports nothing.
		if (DeviceState.PAIRING == this.deviceState) {
			printLogMessage(getPrintLogInfo(
					"failed to pair device,status error >>"
							+ describeState(), 1));
			notifyPairResult(deviceInfo, pairResult);
		}
		// The disconnect runs whether or not a result was reported.
		disconnectWith(status);
	}

	/**
	 * Every flow write uses write type 1 with unknown profile and response type. It then flushes
	 * the queue, so whatever pollAck left waiting goes out.
	 */
	private void writePacket(byte[] value, UUID service, UUID characteristic) {
		sendPacket(value, service, characteristic, 1,
				PacketProfile.UNKNOWN,
				ResponseType.UNKNOWN);
		flushQueue();
	}

	private void notifyConnectState(DeviceConnectState connectState) {
		setConnectState(connectState);
		// Every state is stored, but only success, failure and disconnection reach the callback.
		if (DeviceConnectState.CONNECTED_SUCCESS == connectState
				|| DeviceConnectState.DISCONNECTED == connectState
				|| DeviceConnectState.CONNECTED_FAILED == connectState) {
			if (null != this.getConnectionCallback()) {
				this.getConnectionCallback().onConnectStateChanged(getAddress(),
						connectState, this);
			}
		}
	}

	private void disconnectWith(final DisconnectStatus status) {
		super.clearSession();
		// 移除重发或重连的线程
		cancelResend();
		clearCallbacks();
		// 重连次数重置为0
		reconnectCount = 0;
		// REQUEST skips handleDisconnect; cancel passes it and then closes and releases the
		// connection itself.
		if (DisconnectStatus.REQUEST != status) {
			handleDisconnect(status);
		}
	}

	private void sendAck(boolean success) {
		// The ACK is written on the ACK characteristic, so sendPacket sends it at once, even while
		// data writes are queued.
		byte[] content = packetEncoder.encodeAck(success);
		writePacket(content, BleUuids.DEVICE_SERVICE_UUID_A6,
				BleUuids.DEVICE_A6_WRITE_ACK_UUID);
	}

	@Override
	public void cancel() {
		// The result is reported as a user cancel before the session, timers, GATT and resources
		// are released in that order.
		finishPairing(DisconnectStatus.REQUEST, OperationResult.FAILED_USER_CANCEL);
		super.clearSession();
		clearCallbacks();
		this.close();
		super.releaseResources();
	}

	@Override
	protected void retryConnect() {
		// With Bluetooth off, the session ends as FAILED_BLUETOOTH_CLOSE instead of retrying.
		if (!BluetoothHelper.getInstance().isBluetoothEnabled()) {
			printLogMessage(getSupperLogInfo(
					macAddress,
					"failed to reconnect device,bluetooth status error..",
					ConnectLogType.Reconnect_Message,
					null,
					false));
			finishPairing(DisconnectStatus.CANCEL, OperationResult.FAILED_BLUETOOTH_CLOSE);
		} else {
			// Set to FREE first because connect rejects any other state. The saved pendingQueue
			// replays the same steps.
			this.deviceState = DeviceState.FREE;
			reconnectCount++;
			printLogMessage(getSupperLogInfo(macAddress, "reconnect device with count="
					+ reconnectCount, ConnectLogType.Reconnect_Message, null,
					true));
			connect(macAddress, pendingQueue, DeviceState.PAIRING);
		}
	}

	@Override
	public void connectDevice(BluetoothDevice device, Queue queue, boolean flag,
							  DeviceState state) {
	}

	@Override
	protected void handleMessage(Message message) {
	}

	@Override
	public void setDeviceCallback(DeviceCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	@Override
	public void sendPushMessage(BasePushMessage message) {
	}

	@Override
	public void connect(String address, Queue queue, DeviceState state) {
		// Only a FREE connection accepts a request, which stops a second connect during a session.
		if (DeviceState.FREE != deviceState) {
			printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(),
					"failed to send connect device request,status error=" + deviceState,
					ConnectLogType.Warning_Message, null, false));
			return;
		}
		// A valid address and a non-null queue are required. The encoder is rebuilt before the
		// base connect so that later writes use this connection's address and listener.
		if (BluetoothAdapter.checkBluetoothAddress(address) && queue != null) {
			packetEncoder = new FrameAssembler(address, encoderListener);
			super.connect(address, queue, connectListener, state);
			pendingQueue = new LinkedList<>(queue);
			refreshBindFlag();
			return;
		}
		printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(),
				"failed to send connect device request with address=" + address,
				ConnectLogType.Warning_Message, null, false));
	}

	@Override
	public DeviceConnectState getConnectState() {
		return this.connectState;
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}

	@Override
	public DeviceUpgradeStatus getUpgradeStatus() {
		return null;
	}

	@Override
	public String getMacAddress() {
		return macAddress;
	}

	@Override
	protected void onReadTimeout(GattTask task) {
		// A read timeout disconnects as CANCEL only while Bluetooth is on; with Bluetooth off it
		// is only logged.
		printLogMessage(getSupperLogInfo(macAddress,
				"failed to read character,times out....",
				ConnectLogType.Read_Character, null, false));
		if (!BluetoothHelper.getInstance().isBluetoothEnabled()) {
			printLogMessage(getSupperLogInfo(macAddress,
					"unhandle read character request,bluetooth status error..",
					ConnectLogType.Warning_Message, null, false));
		} else {
			this.disconnectWith(DisconnectStatus.CANCEL);
		}
	}

	@Override
	protected void onWriteTimeout(GattTask task) {
	}

	@Override
	protected void onNotifyTimeout(GattTask task) {
	}

	/**
	 * call on pairing process,input pairing state
	 * 
	 * @param userNumber
	 * @param confirm
	 */
	public void onPairConfirm(final int userNumber,
							  final PairedConfirmState confirm) {
		if (ProtocolStep.WRITE_BIND_NOTICE == currentFlow) {
			printLogMessage(getGeneralLogInfo(macAddress,
					"device pair,app input confirm, state=" + confirm,
					ConnectLogType.Warning_Message, "", true));
			this.pairedConfirmState = confirm;
			this.userNumber = userNumber;
			if (null != deviceInfo.getUserInfo()) {
				deviceInfo.getUserInfo().setProductUserNumber(userNumber);
			}
			deviceInfo.setDeviceUserNumber(userNumber);
			runFlow(this.currentFlow);
		} else {
			printLogMessage(getGeneralLogInfo(macAddress,
					"input pairing state err, flow err..." + currentFlow,
					ConnectLogType.Warning_Message, null, false));
		}
	}

	/**
	 * call when user input device id on pairing process
	 * 
	 * @param deviceId
	 * @param state
	 */
	public void onDeviceIdInput(final String deviceId,
								final DeviceRegisterState state) {
		if (ProtocolStep.WRITE_REGISTER == currentFlow) {
			printLogMessage(getGeneralLogInfo(macAddress,
					"device pair,app input deviceId success",
					ConnectLogType.Warning_Message, "", true));
			this.deviceId = deviceId;
			this.registerState = state;
			runFlow(this.currentFlow);
		} else {
			printLogMessage(getGeneralLogInfo(macAddress,
					"input deviceId err, flow err..." + currentFlow,
					ConnectLogType.Warning_Message, null, false));
		}
	}

	/**
	 * call when user input unbind state on pairing process
	 * 
	 * @param unbind
	 */
	public void onUnbindStateInput(final boolean unbind) {
		if (ProtocolStep.WRITE_UNBIND_NOTICE == currentFlow) {
			if (!unbind) {
				finishPairing(DisconnectStatus.CLOSE, OperationResult.FAILED_USER_CANCEL);
				return;
			}
			runFlow(this.currentFlow);
		} else {
			printLogMessage(getGeneralLogInfo(macAddress,
					"input unbind state err, flow err..." + currentFlow,
					ConnectLogType.Warning_Message, null, false));
		}
	}

	@Override
	protected void sendPacket(byte[] content, UUID service,
							  UUID characteristic, int writeType,
							  PacketProfile profile, ResponseType responseType) {
		synchronized (this) {
			DataPackage block = new DataPackage(content, service,
					characteristic, writeType, profile, responseType);
			if (!characteristic.equals(BleUuids.DEVICE_A6_WRITE_ACK_UUID)) {
				if (ackQueue.size() == 0) {
					super.sendPacket(content, service, characteristic,
							writeType, profile, responseType);
				}
				ackQueue.add(block);
			} else {
				super.sendPacket(content, service, characteristic, writeType,
						profile, responseType);
			}
		}
	}

	@Override
	protected void onReset() {
	}
}
