/*
 * Logs the owner's current phone state as a warning and then sets it to 0; PhoneCallListener
 * schedules it one minute after ringing starts.
 */
package com.calrovia.ble.reminder;

import com.calrovia.ble.core.log.type.ConnectLogType;

class PhoneStateResetTask implements Runnable{

	final ReminderManager owner;
	PhoneStateResetTask(ReminderManager owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		String msg = "reset phone state:"+owner.phoneState;
		owner.printLogMessage(owner.getSupperLogInfo(null, msg, ConnectLogType.Warning_Message, null ,true));
		owner.phoneState = 0;
	}

}
