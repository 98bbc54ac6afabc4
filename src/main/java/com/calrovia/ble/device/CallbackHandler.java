/*
 * Runs owner callbacks on the given looper's thread, picking the action from the message's arg1
 * code: 1 starts data sync, 2 handles measure data, 5 updates connection state, 7, 12, 4 and 16
 * forward device info, config success, caller-service state and scale data to owner.dataCallback,
 * 15 removes a device and 17 hands the object to notifyCallback. ProtocolEventListener and
 * SyncDeviceListener post these messages, so the work runs on this handler's thread rather than on
 * the thread that raised the event.
 */
package com.calrovia.ble.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.protocol.handler.ProtocolHandler;
import com.calrovia.ble.connect.callback.BleDeviceSession;
import com.calrovia.ble.connect.callback.MessageWorker;

class CallbackHandler extends Handler {
	final DeviceSyncManager owner;

	public CallbackHandler(DeviceSyncManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every code carries its payload in obj, so a message without one is logged as a warning
		// and dropped before any code is checked.
		if ((null == msg) || (msg.obj == null)) {
			String message = "faield to callback measure data,obj is null...; msg=" + msg + 
			"; data callback=" + owner.dataCallback;
			owner.printLogMessage(owner.getGeneralLogInfo(null, message, ConnectLogType.Warning_Message, null, false));
			return;
		}
		if (1 == msg.arg1) {
			LsDeviceInfo lsDevice = (LsDeviceInfo) msg.obj;
			owner.startDataSync(lsDevice);
		} else if (2 == msg.arg1) {
			HandlerMessage msgData = (HandlerMessage) msg.obj;
			owner.handleMeasureData(msgData);
		} else if (5 == msg.arg1) {
			final HandlerMessage data = (HandlerMessage) msg.obj;
			// update the device state
			owner.updateConnectState(data.getMacAddress(),
					data.getConnectState(), data.getProtocolHandler());
			// Any other handler type turns sync off whatever the state; a BleDeviceSession
			// reporting CONNECTED, for example, also turns it off.
			if (null != data.getProtocolHandler()) {
				ProtocolHandler protocolHandler = data.getProtocolHandler();
				// message workers and disconnected sessions keep the sync state
				if (!(protocolHandler instanceof MessageWorker)
						&& (!(protocolHandler instanceof BleDeviceSession)
								|| (DeviceConnectState.DISCONNECTED != data
										.getConnectState())))
					owner.setSyncEnabled(false);
			}
		} else if (7 == msg.arg1) {
			// Codes 7, 12 and 4 do nothing when no data callback is set.
			if (null != owner.dataCallback) {
				LsDeviceInfo lsDevice = (LsDeviceInfo) msg.obj;
				owner.dataCallback.onReceiveDeviceInfo(lsDevice);
			}
		} else if (12 == msg.arg1) {
			if (null != owner.dataCallback) {
				HandlerMessage msgData = (HandlerMessage) msg.obj;
				if (null != msgData.getLsDevice()) {
					LsDeviceInfo lsDevice = msgData.getLsDevice();
					owner.dataCallback.onDeviceConfigInfoSettingSuccess(
							lsDevice.getMacAddress(), lsDevice.getDeviceId(),
							msgData.getUserInfoType());
				}
			}
		} else if (4 == msg.arg1) {
			if (null != owner.dataCallback) {
				String macAddress = (String) msg.obj;
				// ProtocolEventListener puts 1 in arg2 for UNAVAILABLE and 0 otherwise, so any
				// nonzero value is read as UNAVAILABLE here.
				if (msg.arg2 == 0) {
					owner.dataCallback.onCallerServiceStateChange(macAddress,
							CallerServiceState.AVAILABLE);
				} else
					owner.dataCallback.onCallerServiceStateChange(macAddress,
							CallerServiceState.UNAVAILABLE);
			}
		} else if (15 == msg.arg1) {
			String macAddress = (String) msg.obj;
			owner.removeDevice(macAddress);
		} else if ((16 == msg.arg1)
				&& (null != owner.dataCallback)) {
			HandlerMessage msgData = (HandlerMessage) msg.obj;
			PacketProfile packetType = msgData.getPacketType();
			// User-info packets go to onReceiveUserInfo and return, so they never also produce a
			// scale info update; code 16 is skipped entirely when there is no callback.
			if (PacketProfile.A3_PRODUCT_USER_INFO == packetType) {
				WeightUserInfo userInfo = (WeightUserInfo) msgData.getData();
				owner.dataCallback.onReceiveUserInfo(userInfo);
				return;
			}
			owner.dataCallback.onWeightScaleInfoUpdate(msgData.getData(),
					packetType, msgData.getSrcData());
		} else if ((17 == msg.arg1) ) {
			owner.notifyCallback(msg.obj);
		}
		
	}
}
