/*
 * Base for reminders sent under command 0xB4: it holds the common fields and turns them into
 * tagged commands, each a tag byte, a length byte and data. getReminderCommands rebuilds the
 * command list from the current fields, and subclasses append their own commands to it.
 * getPacketHeader supplies the 4-byte prefix the packet builder puts before each body. getData
 * returns either a bare disable header or the bytes a caller stored through setPacketCmdData.
 */
package com.calrovia.ble.bean.kchiing;

import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.util.DataConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class KReminder extends DeviceMessage {
	/**
	 * 0xB4
	 */
	public final static int CMD = 0xB4;
	public final static int CMD_REMINDER_TIME = 0xA0;
	public final static int CMD_REMINDER_ICON = 0xA1;
	public final static int CMD_REMINDER_TITLE = 0xA2;
	public final static int CMD_REMINDER_CONTENT = 0xA3;
	public final static int CMD_VIBRATION_TIME = 0xA8;
	public final static int CMD_APPOINTMENT_TIME = 0xA4;
	public final static int CMD_APPOINTMENT_LOCATION = 0xA5;
	public final static int CMD_SNOOZE_TIME = 0xA7;
	public final static int CMD_REPEAT_MODE = 0xA9;
	public final static int CMD_COUNTDOWN_TIME = 0xA6;
	
	/**
	 * A body holds at most 105 bytes; 103 leaves room for a tag and a length byte, so one full
	 * text chunk fills a body exactly.
	 */
	public final static int PACKET_MAX_SIZE = 105;
	public final static int CONTENT_MAX_SIZE = 103;

	protected KReminderType type;
	
	protected int reminderIndex ;

	protected boolean status;

	protected int iconIndex;

	protected String title;

	protected String description;
	
	protected long remindTime;
	
	protected int vibrationLength;
	
	protected boolean joinAgenda;
	 
	protected KRepeatSetting repeatSetting;
	
	/**
	 * Working list filled by appendMapValue and replaced at the start of each getReminderCommands
	 * call.
	 */
	private List cmdlists = new ArrayList<>();
	
	/**
	 * Set only through setPacketCmdData and returned by getData when status is true; null until
	 * set.
	 */
	private byte[] cmdDatas;
   /**
    * 命令汇集标识，true 该条命令为总命令 ，false 该条命令由其他命令集合 默认 true
    */
	protected boolean totalStatus = true; 

	
	public KReminder(KReminderType type){
		this.type = type;
	}	
	
	public KReminder() {
	}

	/**
	 * Skips null or empty data and a zero tag, so optional fields whose byte builders return null
	 * add nothing. Keys look like A2[2] for the second title chunk.
	 */
	private void appendMapValue(int cmdId, byte[] datas, int count) {
		if (datas == null || datas.length == 0) {
			return;
		}
		if (cmdId == 0) {
			return;
		}
		String cmdKey = String.format("%02X[%d]", cmdId, count);
		KReminderCommand sd = new KReminderCommand(cmdKey, datas);
		cmdlists.add(sd);
	}

	/**
	 * Null or empty text gives null so callers treat both alike; UTF-8 is a charset every JVM must
	 * support, so the catch is not expected to run.
	 */
	public static byte[] toBytes(String content) {
		if(content == null || content.length() == 0){
			return null;
		}
		byte[] result = null;
		try {
			result = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	@Override
	public int getCmd() {
		return KReminder.CMD;
	}
	
	/**
	 * Wraps one chunk as tag 0xA3, length, data; the length cast holds because chunks are split at
	 * 103 bytes.
	 */
	public byte[] getContentBytes(byte[] content) {
		if(content == null || content.length == 0){
			return null;
		}
		
		byte[] descBytes = new byte[2 + content.length];
		descBytes[0] = (byte) KReminder.CMD_REMINDER_CONTENT;
		descBytes[1] = (byte) content.length;
		System.arraycopy(content, 0, descBytes, 2, content.length);

		return descBytes;
	}
	
	@Override
	public byte[] getData() {
		// A disabled reminder is sent as the 4-byte header alone, with status bit 0 and no
		// continuation flag.
		if(!status){
			return getPacketHeader(0x00);
		}
		return this.cmdDatas;
	}

	public String getDescription() {
		return description;
	}

	public int getIconIndex() {
		return iconIndex;
	}
	
	/**
	 * Indices of 0 or less give null; values above 255 are cut to their low byte by the cast.
	 */
	public byte[] getIconIndexBytes() {
		if(iconIndex > 0){
			byte[] iconBytes = new byte[3];
			iconBytes[0] = (byte) KReminder.CMD_REMINDER_ICON;
			iconBytes[1] = (byte) 0x01;
			iconBytes[2] = (byte) iconIndex;
			return iconBytes;
		}
		return null;
	}
	
	
	/**
	 * Byte 1 carries status in bit 0 and totalStatus as 0x10; byte 3 packs the type code in the
	 * high nibble, joinAgenda in bit 3 and nextpack in bit 2. Example: Simple type, joinAgenda
	 * set, nextpack 1 gives 0x10 | 0x08 | 0x04 = 0x1C.
	 */
	public byte[] getPacketHeader(int nextpack) {
		byte header = (byte) (this.type.getStatus() <<4 );
		byte joinAgendaStatus = (byte) ((this.joinAgenda ? 0x01 : 0x00) << 3);
		byte total = totalStatus ? (byte)0x10: (byte)0x00;
		byte b = (byte) (header | joinAgendaStatus |nextpack<<2 );
		byte[] datas = new byte[] { (byte) getCmd(), (byte) ((status ? 0x01 : 0x00)|total), (byte) reminderIndex, b };
		return datas;
	}	
	
	
	public long getRemindTime() {
		return remindTime;
	}
	
	public byte[] getRemindTimeBytes() {
		if(remindTime > 0){
			// Fixed 6 bytes: tag 0xA0, length, then the hex-converted time from offset 2.
			byte[] headData = new byte[2+4];
			byte[] atimeData = DataConverter.hexToBytes(Long.toHexString(remindTime));
			headData[0] = (byte) KReminder.CMD_REMINDER_TIME;	//发送指令是 0xA0
			headData[1] = (byte) atimeData.length;	//接下来的数据内容长度
			System.arraycopy(atimeData, 0, headData, 2, atimeData.length);
			return headData;
		}
		return null;
	}

	/**
	 * Emits commands in a fixed order: repeat, icon, title, description, vibration, remind time,
	 * leaving out fields that are null, empty or not positive. A title or description over 103
	 * UTF-8 bytes is split, e.g. 206 bytes into two 103-byte chunks keyed 1 and 2.
	 */
	public List getReminderCommands() {
		cmdlists = new ArrayList<>();
		if(repeatSetting != null){
			appendMapValue(KReminder.CMD_REPEAT_MODE, repeatSetting.toBytes(), 1);
		}
		
		if(iconIndex > 0){
			appendMapValue(KReminder.CMD_REMINDER_ICON, getIconIndexBytes(), 1);
		}
		
		if(title != null){
		   byte[] titleBytes = toBytes(title);
		   if(titleBytes != null && titleBytes.length > CONTENT_MAX_SIZE){
			   List<byte[]> listDatas = KReminderUtils.splitData(titleBytes, CONTENT_MAX_SIZE);
				int i = 1;
				for(byte[] data:listDatas){
					appendMapValue(KReminder.CMD_REMINDER_TITLE, getTitleBytes(data), i);
					i++;
				}
		   }else{
			   appendMapValue(KReminder.CMD_REMINDER_TITLE, getTitleBytes(titleBytes), 1);
		   }
		}
		
		if(description != null){
			byte[] contentBytes = toBytes(description);
			if(contentBytes != null && contentBytes.length > CONTENT_MAX_SIZE){
				List<byte[]> listDatas = KReminderUtils.splitData(contentBytes, CONTENT_MAX_SIZE);
				int i = 1;
				for(byte[] data:listDatas){
					appendMapValue(KReminder.CMD_REMINDER_CONTENT, getContentBytes(data), i);
					i++;
				}
			}else{
				appendMapValue(KReminder.CMD_REMINDER_CONTENT, getContentBytes(contentBytes), 1);
			}
		}
		
		if(vibrationLength > 0){
			appendMapValue(KReminder.CMD_VIBRATION_TIME, getVibrationLengthBytes(), 1);
		}
		
		if(remindTime > 0){
			appendMapValue(KReminder.CMD_REMINDER_TIME, getRemindTimeBytes(), 1);
		}	
	  return cmdlists;
	}

	public int getReminderIndex() {
		return reminderIndex;
	}
	
	public KRepeatSetting getRepeatSetting() {
		return repeatSetting;
	}

	public String getTitle() {
		return title;
	}
	
	public byte[] getTitleBytes(byte[] title) {
		if(title == null || title.length == 0){
			return null;
		}
		byte[] titleBytes = new byte[2 + title.length];
		titleBytes[0] = (byte) KReminder.CMD_REMINDER_TITLE;
		titleBytes[1] = (byte) title.length;
		System.arraycopy(title, 0, titleBytes, 2, title.length);

		return titleBytes;
	}	
	
	public KReminderType getType() {
		return type;
	}	

	public int getVibrationLength() {
		return vibrationLength;
	}
	
	/**
	 * Same 3-byte form as the icon: tag 0xA8, length 1, value cut to one byte.
	 */
	public byte[] getVibrationLengthBytes() {
		if(vibrationLength > 0){
		byte[] vblenBytes = new byte[3];
		vblenBytes[0] = (byte) KReminder.CMD_VIBRATION_TIME;
		vblenBytes[1] = (byte) 0x01;
		vblenBytes[2] = (byte) vibrationLength;
		return vblenBytes;
		}
		return null;
	}

	public boolean isJoinAgenda() {
		return joinAgenda;
	}
	
	public boolean isStatus() {
		return status;
	}
	
	public boolean isTotalStatus() {
		return totalStatus;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}

	public void setJoinAgenda(boolean joinAgenda) {
		this.joinAgenda = joinAgenda;
	}
	public void setPacketCmdData(byte[] cmdDatas) {
		this.cmdDatas = cmdDatas;
	}	

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}
	
	public void setReminderIndex(int reminderIndex) {
		this.reminderIndex = reminderIndex;
	}
	
	public void setRepeatSetting(KRepeatSetting repeatSetting) {
		this.repeatSetting = repeatSetting;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setTotalStatus(boolean totalStatus) {
		this.totalStatus = totalStatus;
	}
	
	public void setType(KReminderType type) {
		this.type = type;
	}

	public void setVibrationLength(int vibrationLength) {
		this.vibrationLength = vibrationLength;
	}

	
}
