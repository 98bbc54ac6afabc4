/*
 * Extends the shared reminder encoding with an appointment time and a location, appended after the
 * base commands. Each one goes out as a tag, a length byte and its data, keyed by tag and chunk
 * index, and the packet builder in the utility class groups the resulting list into packets.
 */
package com.calrovia.ble.bean.kchiing;

import com.calrovia.ble.util.DataConverter;

import java.util.List;

public class KAppointmentReminder extends KReminder{

	private long appointTime;
	
	private String location;


	/**
	 * Fixes the type to Appointment, whose code 0 lands in the high nibble of header byte 3.
	 */
	public KAppointmentReminder(long appointTime) {
		super(KReminderType.Appointment);
		setAppointTime(appointTime);
	}	
	
	public long getAppointTime() {
		return appointTime;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public List getReminderCommands() {
		// Starts from the base list, which is rebuilt on every call, so appending here does not
		// build up across calls.
		List cmds = super.getReminderCommands();
		final int cmdIndex = 1;
		//KReminder占用指令ID是 0xB4
		if(appointTime > 0){
			byte[] atimeData = DataConverter.hexToBytes(Long.toHexString(appointTime));
			byte[] appointTimeBytes = new byte[2+atimeData.length];
			appointTimeBytes[0] = (byte) KReminder.CMD_APPOINTMENT_TIME;	//发送指令是 0xA4
			appointTimeBytes[1] = (byte) atimeData.length;	//接下来的数据内容长度
			System.arraycopy(atimeData, 0, appointTimeBytes, 2, atimeData.length);
			String cmdKey = String.format("%02X[%d]", cmd,cmdIndex);
			KReminderCommand sd = new KReminderCommand(cmdKey, appointTimeBytes);
			cmds.add(sd);
		}
		
		// Empty or null locations add nothing; over 103 UTF-8 bytes the text is split, e.g. 250
		// bytes become 103, 103 and 44 keyed A5[1], A5[2], A5[3].
		if(location != null && location.length() > 0){
			byte[] locationBytes = KReminder.toBytes(location);
			if(locationBytes != null && locationBytes.length > CONTENT_MAX_SIZE){
				List<byte[]> listDatas = KReminderUtils.splitData(locationBytes, CONTENT_MAX_SIZE);
				int i = 1;
				for(byte[] data:listDatas){
					byte[] cntent = new byte[2 + data.length];
					cntent[0] = (byte) KReminder.CMD_APPOINTMENT_LOCATION;
					cntent[1] = (byte) data.length;
					System.arraycopy(data, 0, cntent, 2, data.length);
					String cmdKey = String.format("%02X[%d]", KReminder.CMD_APPOINTMENT_LOCATION,i);
					KReminderCommand sd = new KReminderCommand(cmdKey, cntent);
					cmds.add(sd);
					i++;
				}
				// Returns early so the single-command path below does not also add the whole
				// location.
				return cmds;
			}
			byte[] cntent = new byte[2 + locationBytes.length];
			cntent[0] = (byte) KReminder.CMD_APPOINTMENT_LOCATION;
			cntent[1] = (byte) locationBytes.length;
			System.arraycopy(locationBytes, 0, cntent, 2, locationBytes.length);
			String cmdKey = String.format("%02X[%d]", KReminder.CMD_APPOINTMENT_LOCATION,cmdIndex);
			KReminderCommand sd = new KReminderCommand(cmdKey, cntent);
			cmds.add(sd);
		}
		return cmds;
	}
	
	public void setAppointTime(long appointTime) {
		this.appointTime = appointTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return "KAppointmentReminder [appointTime=" + appointTime
				+ ", location=" + location + ", reminderIndex=" + reminderIndex
				+ ", status=" + status + ", title=" + title + ", description="
				+ description + ", remindTime=" + remindTime
				+ ", vibrationLength=" + vibrationLength + ", joinAgenda="
				+ joinAgenda + ", repeatSetting=" + repeatSetting + ", totalStatus=" + totalStatus	+ "]";
	}

	
	
	
}
