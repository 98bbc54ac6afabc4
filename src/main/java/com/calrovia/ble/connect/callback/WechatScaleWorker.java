/*
 * Drives one device connection over a framed request/response protocol. connectDevice checks the
 * worker state and the address, builds a fresh parser and passes a command queue and GATT callback
 * to the base worker. handleResponseFrame splits each frame into type, sequence and body, answers
 * the handshake frames through sendResponses and moves currentStep forward, and handleWorkingState
 * then runs what the new step needs. Data frames go to handleWechatPacket, which acknowledges them
 * and passes them to the worker callback. The connect, cancel, reconnect and stop paths all share
 * connectState, deviceState, currentStep and the confirm flags.
 */
package com.calrovia.ble.connect.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.bluetooth.gatt.task.GattTask;
import com.calrovia.ble.core.DeviceState;
import com.calrovia.ble.core.WorkListener;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.core.task.TaskManager;
import com.calrovia.ble.core.user.UserInfoCache;
import com.calrovia.ble.core.user.setting.DeviceSetting;
import com.calrovia.ble.device.BleUuids;
import com.calrovia.ble.device.operation.OperationResult;
import com.calrovia.ble.device.packet.WechatPacketHelper;
import com.calrovia.ble.device.parser.PacketParser;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.device.workflow.ProtocolQueueFactory;
import com.calrovia.ble.device.workflow.ProtocolStep;
import com.calrovia.ble.device.worker.BaseDeviceWorker;
import com.calrovia.ble.protocol.connect.BleGattCallback;
import com.calrovia.ble.util.DataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class WechatScaleWorker extends BaseDeviceWorker {

	ProtocolType protocolType;

	PacketParser connector;


	boolean confirmSent; //whether the data confirm has been sent
	/**
	 * Set once the init response has been queued for sending; connectDevice clears it for each new
	 * connection attempt.
	 */
	boolean responseConfirmed;

	/**
	 * The GATT callback and the parse listener each receive this worker, and connectDevice passes
	 * them to the base connect and to each new PacketParser.
	 */
	private BleGattCallback workerCallback = new WechatGattCallback(this);
	private ParseListener parseListener = new WechatMeasureCallback(this);

	/**
	 * The base constructor and init must both run before the reconnect fields are reset, because
	 * the reset values would otherwise be overwritten during setup.
	 */
	public WechatScaleWorker(String broadcastId, LsDeviceInfo deviceInfo, Context _context) {
		super(broadcastId);

		super.init(broadcastId, deviceInfo, _context);

		//cancel the repeated reconnection for weight scale device
		reconnectCount=0;
		reconnectRunnable=null;
		reconnectTimer=null;
		UserInfoCache.getInstance().resetDevice(broadcastId);
	}
	
	/**
	 * Always records the state, but only success, disconnected and failed are forwarded to the
	 * worker callback; other states are stored silently.
	 */
	private void notifyConnectState(DeviceConnectState _state)
	{
		setConnectState(_state);
		
		if(DeviceConnectState.CONNECTED_FAILED == _state||DeviceConnectState.DISCONNECTED==_state)
		{
			if(getWorkerCallback()!=null){
				getWorkerCallback().onCallerServiceStateChange(macAddress,CallerServiceState.UNAVAILABLE);
			}
			// A failure or disconnect while syncing at the connect or set-indicate step still
			// marks the caller service unavailable, but the connect-state report is suppressed.
			if(DeviceState.SYNCING==deviceState&&(ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS==currentStep||ProtocolStep.CONNECT_DEVICE==currentStep))
			{	
				return;
			}
		}
		
		if(DeviceConnectState.CONNECTED_SUCCESS == _state||DeviceConnectState.DISCONNECTED==_state||DeviceConnectState.CONNECTED_FAILED==_state)
		{
			if(getWorkerCallback()!=null){
				getWorkerCallback().onConnectStateChange(getBroadcastId(),_state, this);
			}
		}
	}
	
	/**
	 * Takes a step that the caller has just assigned to currentStep and starts the work for it; a
	 * null step does nothing.
	 */
	private void handleWorkingState(ProtocolStep _nextStep)
	{
		
		if(_nextStep==null)
		{
			return;
		}

		switch (_nextStep) {
		// Entering this step begins a new sync round, so the command, confirm flag and indicate
		// flag are cleared before the sync queue is started.
		case SET_INDICATE_FOR_CHARACTERISTICS:
			currentCommand=null;
			confirmSent=false;
			indicateEnabled=false;
			this.startCommandQueue(null,workflow.getSyncQueue());
			break;
		case WRITE_INIT_RESPONSE_FOR_WECHAT:
			executeNextCommand();
			break;
		case WRITE_AUTH_RESPONSE_FOR_WECHAT:
			executeNextCommand();
			break;
		case WAITING_TO_RECEIVE_DATA:
			BleLogger.log(this, "waiting to receive the measure data ...", 2);
			break;
		// Nothing is done for this step itself; the handler moves straight on to the step after
		// it.
		case READ_DEVICE_INFO:
			handleWorkingState(getNextStep());
			break;
		// Any step not handled here ends the connection as cancelled rather than leaving the
		// worker stuck.
		default:
			BleLogger.log(this, "Error,failed to handle next working flow..."+getWorkingStatus(), 3);
			handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}

	}
	

	/**
	 * With REQUEST the link is dropped without onDisconnect, so a caller that has asked for the
	 * disconnect gets no disconnect notice. Every other status is reported.
	 */
	private void handleDisconnect(DisconnectStatus _status) {

		super.disconnect();
		if(DisconnectStatus.REQUEST!=_status)
		{
			onDisconnect(_status);
		}
		return;
	}
	

	
	

	
	/**
	 * Frame layout in hex characters: chars 4..8 hold the total frame length in bytes, chars 8..12
	 * the type, chars 12..16 the sequence, and the body follows. Spaces are removed first so that
	 * a spaced hex dump parses the same as a packed one.
	 */
	private void handleResponseFrame(String response)
	{
		if (response == null) {
			return;
		}
		response = response.replace(" ", "");

		// frame header: length at 4..8, command type at 8..12, sequence at 12..16
		if (response.length() < 16) {
			BleLogger.log(this, "Error,incomplete wechat frame header..." + response, 1);
			return;
		}
		int type = Integer.valueOf(response.substring(8, 12), 16);
		Log.i("WeightScaleWorker", "type="+type);
		String seq = response.substring(12, 16);
		String body = "";
		int length = Integer.valueOf(response.substring(4, 8), 16);
		// The 8-byte header takes up 16 hex characters. For example, a length of 0x0013 (19 bytes)
		// gives (19-8)*2+16 = 38, so the body is chars 16..38, which is 11 bytes.
		int bodyEnd = (length - 8) * 2 + 16;
		// This rejects a length smaller than the header or longer than the received string.
		// Without the check, substring would throw.
		if (bodyEnd < 16 || bodyEnd > response.length()) {
			BleLogger.log(this, "Error,invalid wechat frame length=" + length + "; frame=" + response, 1);
			return;
		}
		body = response.substring(16, bodyEnd);
		List<String> result = new ArrayList<>();

		switch (type) {
			case 10001: {
				// The auth response echoes the request's sequence. If no response is built, the
				// connection is cancelled.
				result = WechatPacketHelper.getAuthResponse(seq);
				if (result != null && result.size() > 0) {
					sendResponses(result, OperationResult.RESPONSE_WECHAT_DATA_CONFIRM);
					confirmSent = true;


					// The step only moves forward if indications are already on; otherwise the
					// frame is answered but the step stays the same.
					if (indicateEnabled && currentStep == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
						currentStep = getNextStep();
						if (currentStep == ProtocolStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
							handleWorkingState(currentStep);
							return;
						}
					}
				} else {
					handleDisconnect(DisconnectStatus.CANCEL);
					return;
				}
			}
			break;
			case 10002:
				// A data frame that arrives while the init response is pending moves the step
				// forward first, so data that comes right after init is still accepted.
				if (currentStep == ProtocolStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
					currentStep = getNextStep();
				}

				if (currentStep == ProtocolStep.WAITING_TO_RECEIVE_DATA) {
					handleWechatPacket(body, seq);
					executeNextCommand();
				} else {
					handleDisconnect(DisconnectStatus.CANCEL);
				}
				break;
			case 10003: {
				// Success is reported when the init frame arrives, before the init response is
				// written.
				notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
				List<String> indData = WechatPacketHelper.getInitResponse(seq);
				if (indData != null && indData.size() > 0) {
					responseConfirmed = true;
					sendResponses(indData, OperationResult.RESPONSE_WECHAT_DATA_CONFIRM);
					if (currentStep == ProtocolStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
						handleWorkingState(currentStep);
						return;
					}
				} else {
					handleDisconnect(DisconnectStatus.CANCEL);
					return;
				}


			}
			break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onDeviceFound(BluetoothDevice device, Queue packetQueue, boolean _isBroadcast, DeviceState deviceState)
	{
	}

	@Override
	protected void onWriteResult(GattTask task) {
		
	}

	@Override
	protected void onNotifyResult(GattTask task) {
		
	}

	@Override
	protected void onReadResult(GattTask task) {
		
	}


	@Override
	public DeviceUpgradeStatus getUpgradeStatus() {
		return null;
	}

	@Override
	protected void handleMessage(Message msg) {

	}

	@Override
	public void setWorkListener(WorkListener listener) {
		this.workListener=listener;

		return;
	}

	@Override
	public void updateSetting(DeviceSetting setting) {

	}

	@Override
	public DeviceConnectState getConnectState() {
		return connectState;
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}

	@Override
	protected void onCancelConnect() {
		// A connected device is never cancelled here; the request is logged as a warning and
		// ignored.
		if( DeviceConnectState.CONNECTED_SUCCESS==connectState)
		{
			String message="no permission to cancel device connection,state="+connectState;
			printLogMessage(getAdvancedLogInfo(macAddress, message, ConnectLogType.Warning_Message, null, true));

			return;
		}
		
		if(!BluetoothStateManager.getInstance().isBluetoothEnabled()){
			String message="unhandle connection request,bluetooth status error..";
			printLogMessage(getSupperLogInfo(macAddress, message, ConnectLogType.Reconnect_Message, null, false));
			return;
		}
		// The timeout is cancelled and the GATT cache cleared before the worker is marked FREE,
		// and cancelRunnable then runs 5000 ms later through the handler.
		cancelConnectTimeout();
		clearGattCache();
		deviceState=DeviceState.FREE;

		handler.postDelayed(cancelRunnable,5000);
		return;
	}

	@Override
	 protected void onReconnect() {
		if(!BluetoothStateManager.getInstance().isBluetoothEnabled())
		{
			String message="failed to reconnect device,bluetooth status error..";
			printLogMessage(getSupperLogInfo(macAddress, message, ConnectLogType.Reconnect_Message, null, false));

			return;
		}
		
		// When canReconnect refuses, the worker disconnects with REQUEST so that no disconnect
		// notice is sent. It then closes GATT and asks the callback to resume scanning.
		if(!canReconnect(3, 2)) //-- cancel the connection
		{
			String message="resume scan device["+macAddress+"] ;lastCacheTime:"+getLastCacheTime();
			printLogMessage(getGeneralLogInfo(macAddress, message, ConnectLogType.Cancel_Reconnect, null,  true));

			handleDisconnect(DisconnectStatus.REQUEST);
			closeGatt();
			getWorkerCallback().onResumeScan(deviceInfo, this);
			return;
		}

		prepareReconnect();
		reconnectCount++;
        String message="reconnect syncing device="+deviceInfo.getBroadcastID()+" ; count="+reconnectCount;
        BleLogger.log(this,message, 1);

        DeviceManager.getInstance().addLogRecord(macAddress, ConnectLogType.Reconnect_Message, true, message, null);
		// A fresh sync queue is built for each retry. connectDevice still drops the retry unless
		// deviceState is FREE at this point.
		Queue packetQueue = ProtocolQueueFactory.createSyncQueue( deviceInfo);

		this.connectDevice(macAddress, packetQueue, DeviceState.SYNCING);
		return;
	}
	
	
	
	@Override
	public String getDeviceAddress() {
		return macAddress;
	}

	/**
	 * Pending tasks are cancelled before the disconnect so that no queued write runs on a closed
	 * GATT. The final REQUEST disconnect sends no disconnect notice.
	 */
	@Override
	public void stopTransfer() {
		TaskManager.getInstance().cancelTasks(macAddress);
		super.disconnect();
		closeGatt();
		super.clearCommandQueue();
		handleDisconnect(DisconnectStatus.REQUEST);
	}



	/**
	 * The body hex is turned into bytes and back into hex, and its first two characters select the
	 * packet profile. If the conversion yields null, an empty type is used for the lookup.
	 */
	protected void handleWechatPacket(String packet, String seq) {
        byte[] values= DataConverter.hexToBytes(packet);
		String deviceAddress="";
		String dataType = "";

		if (values!=null)
		{
			deviceAddress= WechatPacketHelper.toHexString(values);
			if(deviceAddress!=null&&!deviceAddress.equals(""))
			{
				dataType = deviceAddress.substring(0, 2);
			}
		}

		List<String> result = new ArrayList<>();
		PacketProfile response = WechatPacketHelper.getPacketProfile(dataType);

		if (PacketProfile.PEDOMETER_DATA_C7 == response) {

			//have user info
			PedometerUserInfo userInfo = UserInfoCache.getInstance().getPedometerUserInfo(macAddress);
			if (userInfo != null) {
				// The height is multiplied by 100 before it goes into the user-info command. If no
				// cached user info exists, only the data type is echoed in the acknowledgement.
				String str = WechatPacketHelper.getUserInfoCommand("C7",userInfo.getWeight(), userInfo.getHeight() * 100, userInfo.getWeekTargetSteps(), 0);
				result = WechatPacketHelper.getDataResponse(seq, true, str);
				BleLogger.log(this, "Response for C7 with user info>> "+result, 3);
			} else {
				result = WechatPacketHelper.getDataResponse(seq, true, dataType);
				BleLogger.log(this, "Response for C7 without user info>> "+result, 3);
			}

			sendResponses(result, OperationResult.RESPONSE_WECHAT_DATA_CONFIRM);
			if (getWorkerCallback() != null) {
				getWorkerCallback().onDataReceived(deviceInfo, deviceAddress, response);
			}
		} else if (WechatPacketHelper.isSupportedProfile(response)) {
			result = WechatPacketHelper.getDataResponse(seq, true, dataType);
			sendResponses(result, OperationResult.RESPONSE_WECHAT_DATA_CONFIRM);
			if (getWorkerCallback() != null) {
				getWorkerCallback().onDataReceived(deviceInfo, deviceAddress, response);
			}
		} else {
			BleLogger.log(this, "Error,failed to parse wechat pedometer data..." + packet, 1);
		}
	}

	/**
	 * Each string is written in list order to the write characteristic of the service. Any square
	 * brackets are stripped first, so a value printed from a list is sent as plain hex.
	 */
	protected void sendResponses(List<String> result, OperationResult operationStep) {
		if (result != null && result.size() > 0) {
			UUID serviceId = BleUuids.PEDOMETER_SERVICE_UUID_WECHAT;
			UUID  characteristicId = BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID;
			for (int i = 0; i < result.size(); i++) {
				String command = result.get(i).toString().replace("[", "").replace("]", "");
				writeCommand(command, serviceId, characteristicId, 2, PacketProfile.PACKET_RESPONSE_COMMAND, operationStep);
			}

		}
	}

	/**
	 * The request is dropped unless the worker is FREE and the address passes BluetoothAdapter's
	 * format check, which requires upper-case hex such as 00:11:22:AA:BB:CC. Each accepted attempt
	 * gets a new PacketParser and cleared handshake flags.
	 */
	@Override
	public void connectDevice(String tempBroadcastId, Queue queue, DeviceState _deviceState)
	{
		if(DeviceState.FREE!=deviceState)
		{
			String message="failed to send connect device request,status error="+deviceState;
			printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(), message, ConnectLogType.Warning_Message, null,  false));
			return;
		}
		if(!BluetoothAdapter.checkBluetoothAddress(tempBroadcastId)||queue==null)
		{
			String message="failed to send connect device request with address="+tempBroadcastId;
			printLogMessage(getGeneralLogInfo(deviceInfo.getMacAddress(), message, ConnectLogType.Warning_Message, null,  false));
			return;
		}
		
		connector=new PacketParser(tempBroadcastId,parseListener);
		
		currentCommand=null;
		responseConfirmed=false;
		indicateEnabled=false;
		super.connect(tempBroadcastId, queue, workerCallback,_deviceState);
	}

}
