/*
 * Holds an on/off flag and an untyped list of alarm clocks; toString prints both, rendering the
 * list through its own toString.
 */
package com.calrovia.ble.push.message;

import java.util.List;

public class PedometerAlarmClockSetting {

	private boolean enable;
	private List alarmClocks;
	
	
	public void setAlarmClocks(List alarmClocks) {
		this.alarmClocks = alarmClocks;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "PedometerAlarmClockSetting [enable=" + enable
				+ ", alarmClocks=" + alarmClocks + "]";
	} 
	
	
	
}
