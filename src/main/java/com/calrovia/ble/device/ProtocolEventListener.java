/*
 * Turns protocol-layer device events into Messages on owner.handler, tagged with the arg1 codes
 * that CallbackHandler dispatches on, so that callbacks reach the app on the handler's thread.
 * Some work is done at once on the calling thread: onSyncRestart adds a scan target, registers the
 * broadcast ID and turns sync on; onUserInfoUpdated saves the user info; onConnectStateChanged
 * drops a disconnected device's protocol handler. Most methods lock this listener, which
 * serializes them against each other. onDataReceived, onObjectReceived and onRealTimeData take no
 * lock.
 */
package com.calrovia.ble.device;

import android.os.Message;
import android.text.TextUtils;

import com.calrovia.ble.bean.BaseDeviceProperty;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.core.DeviceEventAdapter;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.core.push.ProductUserInfoManager;
import com.calrovia.ble.core.scan.ScanManager;
import com.calrovia.ble.protocol.handler.ProtocolHandler;

import java.util.UUID;

class ProtocolEventListener extends DeviceEventAdapter {
	final DeviceSyncManager owner;

	ProtocolEventListener(DeviceSyncManager owner) {
		this.owner = owner;
	}

	@Override
	public void onIncomingCallMessageResult(ProtocolHandler protocolHandler, boolean success) {
		owner.logInfo("incoming call message process result:" + success);
	}

	@Override
	public void onDeviceInfo(LsDeviceInfo lsDeviceInfo) {
		synchronized (this) {
			if (lsDeviceInfo != null) {
				// Posted as code 7; CallbackHandler passes it to onReceiveDeviceInfo only when a
				// data callback is set.
				Message msg = owner.handler.obtainMessage();
				msg.obj = lsDeviceInfo;
				msg.arg1 = 7;
				owner.handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onSyncRestart(LsDeviceInfo lsDeviceInfo,
			ProtocolHandler protocolHandler) {
		synchronized (this) {
			// The MAC address is required because the scan target is registered by address.
			// Without one, the restart is logged as a warning and sync stays as it was.
			if ((null != lsDeviceInfo) && (lsDeviceInfo.getMacAddress() != null)) {
				ScanManager.getInstance().addScanTarget(
						lsDeviceInfo.getMacAddress());
				owner.registerBroadcastId(lsDeviceInfo.getBroadcastID());
				owner.setSyncEnabled(true);
			} else {
				String message = "failed to restart data sync,no device:" + lsDeviceInfo;
				owner.printLogMessage(owner.getGeneralLogInfo(null, message, ConnectLogType.Warning_Message, null, true));
			}
		}
	}

	@Override
	public void onDataReceived(LsDeviceInfo lsDeviceInfo,
			BaseDeviceProperty baseDeviceProperty,
			PacketProfile commandValueType) {
		HandlerMessage data = new HandlerMessage();
		data.setLsDevice(lsDeviceInfo);
		data.setData(baseDeviceProperty);
		data.setPacketType(commandValueType);
		// Posted as code 16 without null checks. CallbackHandler then uses the packet type to
		// choose between onReceiveUserInfo and onWeightScaleInfoUpdate.
		Message msg = owner.handler.obtainMessage();
		msg.arg1 = 16;
		msg.obj = data;
		owner.handler.sendMessage(msg);
	}

	@Override
	public void onObjectReceived(LsDeviceInfo lsDeviceInfo,
			Object baseDeviceProperty) {
		// Code 17 carries only the raw object and not the device. A null object is dropped by
		// CallbackHandler with a warning.
		Message msg = owner.handler.obtainMessage();
		msg.obj = baseDeviceProperty;
		msg.arg1 = 17;
		owner.handler.sendMessage(msg);
	}

	@Override
	public void onMeasureData(LsDeviceInfo lsDeviceInfo, String sourceData,
			PacketProfile commandValueType) {
		synchronized (this) {
			BleLogger.log(this, "Data Results: CommandType=" + commandValueType + "; sourceData=" + sourceData, 3);
			// Null or empty source data is logged to both loggers instead of being posted.
			if ((null != lsDeviceInfo) && (null != sourceData) && (sourceData.length() > 0)) {
				HandlerMessage data = new HandlerMessage();
				data.setData(sourceData);
				data.setLsDevice(lsDeviceInfo);
				data.setPacketType(commandValueType);
				Message msg = owner.handler.obtainMessage();
				msg.obj = data;
				msg.arg1 = 2;
				// arg2 carries the packet's command value, so commandValueType must be non-null
				// here.
				msg.arg2 = commandValueType.getCommndValue();
				owner.handler.sendMessage(msg);
			} else {
				String message = "failed to return measure data,is null; device=" + lsDeviceInfo + ";data=" + sourceData;
				DeviceManager.getInstance().log(null, ConnectLogType.Warning_Message, true, message, null);
				BleLogger.log(this, message, 1);
			}
		}
	}

	@Override
	public void onUserInfoUpdated(LsDeviceInfo lsDevice, String broadCastId, ProductUserInfoType productUserInfoType) {
		synchronized (this) {
			if (lsDevice == null) {
				owner.printLogMessage(owner.getGeneralLogInfo(null, "failed to handle user info update result,is null...", ConnectLogType.Warning_Message, null, true));
			} else {
				String message = "update device user info=" + productUserInfoType + "; success!";
				owner.printLogMessage(owner.getGeneralLogInfo(lsDevice.getMacAddress(), message	, ConnectLogType.Push_Message, null, true));
				// The user info is saved on the calling thread before code 12 is posted, so the
				// stored value is already updated when onDeviceConfigInfoSettingSuccess runs.
				ProductUserInfoManager.getInstance().saveUserInfo(productUserInfoType,lsDevice.getMacAddress(),broadCastId);
				HandlerMessage data = new HandlerMessage();
				data.setLsDevice(lsDevice);
				data.setUserInfoType(productUserInfoType);
				Message msg = owner.handler.obtainMessage();
				msg.obj = data;
				msg.arg1 = 12;
				owner.handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onRealTimeData(LsDeviceInfo lsDevice, String sourceData, UUID uuid, UUID uuid_char) {
		// The sample is dropped without logging when the device, the data or the handler is
		// missing.
		if ((null == lsDevice) || (TextUtils.isEmpty(sourceData))
				|| (null == owner.handler))
			return;
		HandlerMessage data = new HandlerMessage();
		data.setData(sourceData);
		data.setLsDevice(lsDevice);
		// Real-time samples share code 2 with measure data, so handleMeasureData receives both;
		// they are told apart by the packet type and the service and characteristic UUIDs in the
		// HandlerMessage.
		data.setPacketType(PacketProfile.REAL_TIME_MEASURE_DATA);
		data.setServiceName(uuid);
		data.setCharacteristicName(uuid_char);
		Message msg = owner.handler.obtainMessage();
		msg.obj = data;
		msg.arg1 = 2;
		msg.arg2 = PacketProfile.UNKNOWN.getCommndValue();
		owner.handler.sendMessage(msg);
	}

	@Override
	public void onCallerServiceState(String macAddress,
			CallerServiceState state) {
		synchronized (this) {
			// Any state other than UNAVAILABLE is encoded as 0 and reaches the callback as
			// AVAILABLE.
			int flag = state == CallerServiceState.UNAVAILABLE ? 1 : 0;
			Message msg = owner.handler.obtainMessage();
			msg.obj = macAddress;
			msg.arg2 = flag;
			msg.arg1 = 4;
			owner.handler.sendMessage(msg);
		}
	}

	@Override
	public void onConnectStateChanged(String macAddress,
			DeviceConnectState connectState,
			ProtocolHandler protocolHandler) {
		synchronized (this) {
			// The handler is removed before the state message is queued, so a lookup by this MAC
			// finds nothing even before CallbackHandler runs updateConnectState.
			if (connectState == DeviceConnectState.DISCONNECTED)
				owner.protocolManager.removeHandler(macAddress);
			HandlerMessage data = new HandlerMessage();
			data.setConnectState(connectState);
			data.setMacAddress(macAddress);
			data.setProtocolHandler(protocolHandler);
			Message msg = owner.handler.obtainMessage();
			msg.arg1 = 5;
			msg.obj = data;
			owner.handler.sendMessage(msg);
		}
	}
}
