/*
 * Repeat modes, each with the code written into the repeat command's type byte.
 */
package com.calrovia.ble.bean.kchiing;

public enum KRepeatType {
	/**
	 * 不重复提醒
	 */
	None(0x00), 
	/**
	 * 根据次数重复提醒
	 */
	Numbers(0x01), 
	/**
	 * 根据分钟重复提醒
	 */
	Minutes(0x02);

	private int value;

	private KRepeatType(int value) {
		this.value = value;
	}

	public int getRepeatType() {
		return value;
	}

	/**
	 * Unmatched codes fall back to None.
	 */
	public static KRepeatType getRepeatType(int intValue) {
		KRepeatType types[] = KRepeatType.values();
		for (KRepeatType t : types) {
			if (t.getRepeatType() == intValue) {
				return t;
			}
		}
		return None;

	}

}
