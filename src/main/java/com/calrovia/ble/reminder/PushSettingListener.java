/*
 * Checks each valid frame of packet type 8000. If its command is the calls-to-remind reply, it
 * parses the message type and plus-switch state into an AppMessage and reports it to
 * ReminderManager. Every such frame except a PUSH_KCHIING_REMINDER reply then clears the owner's
 * push cache entry for that command.
 */
package com.calrovia.ble.reminder;

import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.log.type.ConnectLogType;
import com.calrovia.ble.protocol.frame.DataFrame;
import com.calrovia.ble.parser.ParseListener;
import com.calrovia.ble.util.ParseUtils;

class PushSettingListener extends ParseListener{

	final ReminderManager owner;
	PushSettingListener(ReminderManager m) {
		owner = m;
	}

	@Override
	public void onPacket(String macAddress, DataFrame dataFrame) {
		synchronized (this) {
			
			// Null, invalid or non-8000 frames are ignored entirely, including the cache clearing
			// below.
			if(dataFrame!= null && dataFrame.isValid() && "8000".equalsIgnoreCase(dataFrame.getPacketType())){
				String command = dataFrame.getCommand();
				try {
					//消息设置结果回复
					if(Integer.toHexString(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue()).equalsIgnoreCase(command)){
						//"加号"开关状态与消息自定义内容
						String data = dataFrame.getData();			
						MessageType msgType = ParseUtils.parseMessageType(data);
						boolean hasPlus = ParseUtils.parsePlusSwitch(data);
						// If no message type is parsed from the data, nothing is reported.
						if(msgType != null){
							AppMessage msg = new AppMessage();
							msg.setType(msgType);
							msg.setEnable(hasPlus);							
							ReminderManager.getInstance().onMessageSettingResult(macAddress,msg);							
						}
					}
				} catch (Exception e) {
					// A parse failure is logged as a warning with the raw frame data, and the
					// cache clearing below still runs.
					String msg ="failed to parse message setting results,has exception...>> ";
					owner.printLogMessage(owner.getAdvancedLogInfo(macAddress, msg + dataFrame.getData(), ConnectLogType.Warning_Message, null ,false));
					e.printStackTrace();
				}
				
				//清除推送消息缓存键值
				if(!Integer.toHexString(PacketProfile.PUSH_KCHIING_REMINDER.getCommndValue()).equalsIgnoreCase(command)){
					// This runs after the parse attempt whether it succeeded or threw, so a reply
					// that cannot be parsed still clears its cache entry.
					owner.removePushCache(macAddress, command, 0, true);
				}
			}
		}

	}

}
