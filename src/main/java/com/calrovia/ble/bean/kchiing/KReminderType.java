/*
 * Maps each reminder kind to the code placed in the high nibble of the packet header.
 */
package com.calrovia.ble.bean.kchiing;

public enum KReminderType {
	/**
	 * 未知状态
	 */
	Unknown(0xFF),

	/**
	 * 约会提醒
	 */
	Appointment(0),

	/**
	 * 简单提醒
	 */
	Simple(0x01),

	/**
	 * 信息提醒
	 */
	Message(0x02),
	/**
	 * 静默唤醒
	 */
	SilentWakeup(0x03);

	/**
	 * Linear search by code; unmatched codes fall back to Unknown.
	 */
	public static KReminderType getReminderType(int rsTpe) {
		KReminderType types[] = KReminderType.values();
		for (KReminderType t : types) {
			if (t.getStatus() == rsTpe) {
				return t;
			}
		}
		return Unknown;

	}

	private int status;

	private KReminderType(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

}
