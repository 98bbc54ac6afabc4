/*
 * Receives push callbacks and repacks most of them into handler messages tagged by arg1 (2 data, 3
 * command response, 4 error, 5 config), with the MAC and details in a Bundle. A failed message
 * write is handled differently: it is pushed again from MessageCenter, up to three times for each
 * MAC and app id, and the attempts are counted in the owner's messageRetryCounts. Each callback
 * locks on this handler object.
 */
package com.calrovia.ble.reminder;

import android.os.Bundle;
import android.os.Message;

import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.PushCallback;
import com.calrovia.ble.message.MessageCenter;

import java.util.UUID;

class PushCallbackHandler extends PushCallback{

	final ReminderManager owner;
	PushCallbackHandler(ReminderManager owner){
		super();
		this.owner = owner;
	}
	
	/**
	 * 手机APP消息发送结果回调
	 * @param macAddress 设备mac地址
	 * @param message 消息实体
	 */
	@Override
	public void onMessagePushResult(String macAddress, AppMessage message) {
		synchronized (this) {
			
			//清除推送消息缓存键值
			owner.removeMessageCache(message.getAppId(), macAddress);
			if(!message.isWriteSuccess()){
				
				//消息重复推送
				String key = macAddress + "#" + message.getAppId();
				// A missing entry counts as 0.
				int count = owner.messageRetryCounts.get(key) == null?0:owner.messageRetryCounts.get(key);
				// Failures seen at counts 0, 1 and 2 each trigger another push, giving at most
				// three retries; the fourth failure reaches the else branch.
				if(count < 3){
					//消息发送数据包
					com.calrovia.ble.message.packet.MessagePacket packet = MessageCenter.getInstance().getMessagePacket(message.getAppId());
					
					//消息推送
					owner.pushMessage(macAddress, packet);
					//推送次数累加
					owner.messageRetryCounts.put(key,count + 1);
				}else{
					// Removing the key lets a later failure of the same app message start again
					// from 0.
					owner.messageRetryCounts.remove(key);
				}
			}			
		}

	}
	
	
	/**
	 * 设备推送指令回复，如闹钟、相机拍照、久坐提醒、来电/短信提醒等回复消息
	 * 
	 * @param macAddress 设备mac地址
	 * @param packetProfile 回复消息的指令对象
	 */
	@Override
	public void onPushCommandResponse(String macAddress, PacketProfile packetProfile) {
		synchronized (this) {
			
			// Integer.toHexString gives unpadded lowercase hex, so a command value of 0x1A becomes
			// "1a".
			String command = Integer.toHexString(packetProfile.getCommndValue());
			Message m = owner.handler.obtainMessage();
			// push command response
			m.arg1 = 3;
			Bundle b = new Bundle();
			b.putString("mac", macAddress);
			b.putString("pushCmd", command);		
			m.setData(b);
			owner.handler.sendMessage(m);
		
		}		
	}
	
	/**
	 * 数据包发送错误回调输出
	 * 
	 * @param macAddress 设备mac地址
	 * @param packetProfile 发送指令
	 * @param cmdType 数据包属于何种类型
	 */
	@Override
	public void onPushError(String macAddress, PacketProfile packetProfile, int cmdType) {
		synchronized (this) {
			
			String command = Integer.toHexString(packetProfile.getCommndValue());

			Message m = owner.handler.obtainMessage();
			// push error
			m.arg1 = 4;
			Bundle b = new Bundle();
			b.putString("mac", macAddress);
			b.putString("pushCmd", command);
			// The cmdType argument is stored under the errorCode key.
			b.putInt("errorCode", cmdType);
			m.setData(b);
			owner.handler.sendMessage(m);
		
		}
		
	}
	
	/**
	 * 设备推送数据包响应
	 * 
	 * @param macAddress 设备mac地址
	 * @param data 数据内容
	 * @param service 所属服务
	 * @param characteristic 特征值
	 * @param version 提醒版本
	 */
	@Override
	public void onPushDataResponse(String macAddress, byte[] data, UUID service, UUID characteristic, String version) {
		synchronized (this) {
			Message m = owner.handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("mac", macAddress);
			b.putByteArray("data", data);
			// The service and characteristic UUIDs are not put in the Bundle.
			b.putString("cmdVersion", version);
			// push data
			m.arg1 = 2;
			m.setData(b);
			
			owner.handler.sendMessage(m);
			
		}
	}

	/**
	 * 推送相关配置回调
	 * @param macAddress 设备mac地址
	 * @param object 设置对象
	 * @param deviceConfigType 配置类型
	 */
	@Override
	public void onDeviceConfigInfo(String macAddress, Object object, DeviceConfigInfoType deviceConfigType) {
		synchronized (this) {
			// The command is always the hex of QUERY_DEVICE_CONFIG_INFO, whatever config object
			// arrived.
			String command = Integer.toHexString(PacketProfile.QUERY_DEVICE_CONFIG_INFO.getCommndValue());

			Message m = owner.handler.obtainMessage();
			// device config info
			m.arg1 = 5;
			Bundle b = new Bundle();
			b.putString("mac", macAddress);
			b.putString("pushCmd", command);

			m.setData(b);
			m.obj = object;
			owner.handler.sendMessage(m);
			
		}
	}

}
