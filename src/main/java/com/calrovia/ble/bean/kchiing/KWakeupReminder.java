/*
 * Silent wakeup reminder: the base commands plus a snooze command.
 */
package com.calrovia.ble.bean.kchiing;

import java.util.List;

public class KWakeupReminder extends KReminder{

	/**
	 * Written as a single byte, so only its low 8 bits reach the device.
	 */
	private int snoozeLength;

	public KWakeupReminder() {
		super(KReminderType.SilentWakeup);
	}

	@Override
	public List getReminderCommands() {
		// The snooze command A7[1] is always appended, even for a length of 0, as tag, length 1
		// and the value cut to one byte.
		List cmds = super.getReminderCommands();
		int cidx =1;
		byte snoozeBytes = (byte) this.snoozeLength;
		byte[] datas = new byte[3];
		datas[0] = (byte) KReminder.CMD_SNOOZE_TIME;
		datas[1] = (byte) 0x01;
		datas[2] = snoozeBytes;
		String cmdKey = String.format("%02X[%d]", KReminder.CMD_SNOOZE_TIME,cidx);
		KReminderCommand sd = new KReminderCommand(cmdKey, datas);
		cmds.add(sd);
		return cmds;
	}

	public int getSnoozeLength() {
		return snoozeLength;
	}

	public void setSnoozeLength(int snoozeLength) {
		this.snoozeLength = snoozeLength;
	}

	@Override
	public String toString() {
		return "KWakeupReminder [snoozeLength=" + snoozeLength + ", reminderIndex=" + reminderIndex + ", status=" + status + ", iconIndex=" + iconIndex + ", title=" + title + ", description="
				+ description + ", remindTime=" + remindTime + ", vibrationLength=" + vibrationLength + ", joinAgenda=" + joinAgenda + ", repeatSetting=" + repeatSetting + ", totalStatus=" + totalStatus
				+ "]";
	}

}
