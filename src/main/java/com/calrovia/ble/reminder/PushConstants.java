/*
 * Holds the arg1 codes that tag handler messages, the Bundle key names, a 10-second timeout and a
 * retry limit of 3 for subclasses.
 */
package com.calrovia.ble.reminder;

import com.calrovia.ble.core.BaseLogger;

public abstract class PushConstants extends BaseLogger
{
	/**
	 * Codes 2 to 7 equal the literal arg1 values set by the push callback, phone-call and message
	 * listeners.
	 */
	final int MSG_STATE = 1;
	final int MSG_DATA = 2;
	final int MSG_PUSH_CMD = 3;
	final int MSG_ERROR = 4;
	final int MSG_DEVICE_CONFIG = 5;
	final int MSG_PHONE_STATE = 6;
	final int MSG_MESSAGE = 7;
	
	final String KEY_MAC = "mac";
	final String KEY_DATA = "data";
	final String KEY_CMD_VERSION = "cmdVersion";
	final String KEY_PUSH_CMD = "pushCmd";
	final String KEY_ERROR_CODE = "errorCode";
	final String KEY_PEDOMETER_USER_INFO = "PEDOMETER_USER_INFO";
	final String KEY_PEDOMETER_ALARM_CLOCK = "PEDOMETER_ALARM_CLOCK";
	final String KEY_WEIGHT_USER_INFO = "WEIGHT_USER_INFO";
	final String KEY_VIBRATION_VOICE = "VIBRATION_VOICE";
	
	final long TIMEOUT_MS = 10 * 1000L;
	final int MAX_RETRY_COUNT = 3;
	
}
