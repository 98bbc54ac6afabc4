package com.alrira.ch.analysis;

/**
 * Shared keys, labels and numeric codes for event reporting.
 */
public class EventConstants {

	/** Key for pathological ventricular beats. */
	public static final String PVB_EVENT_NAME = "Pathological_Ventrucular_Beat";

	/** Key for the PVB pattern mapping rate. */
	public static final String PVB_RATE_KEY = "PVB_Pattern_Mapping_Rate";

	/** Key for the PVB counter. */
	public static final String PVB_COUNTER_KEY = "PVB_Counter_info";

	/** Label used when sleep starts. */
	public static final String START_SLEEP_EVENT = "Start_Sleep";

	/** Label used when sleep stops. */
	public static final String STOP_SLEEP_EVENT = "Stop_Sleep";

	// Status codes.
	public static final int STATUS_NORMAL = 0;
	/**
	 * Status codes rise with severity from normal to alert.
	 */
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_ALERT = 2;

	// Level and event codes.
	public static final int LEVEL_THREE = 3;
	public static final int LEVEL_FOUR = 4;
	public static final int LEVEL_FIVE = 5;
	public static final int EVENT_CODE_EIGHT = 8;
	public static final int EVENT_CODE_NINE = 9;
	public static final int EVENT_CODE_ELEVEN = 11;

	/**
	 * Same value as LEVEL_THREE; code compares by value, so they cannot be told apart.
	 */
	public static final int LEVEL_THREE_ALT = 3;

	// Durations (milliseconds).
	public static final int FIVE_SECONDS_MS = 5000;
	/**
	 * Millisecond values: 60000 is one minute and 1800000 is thirty minutes.
	 */
	public static final int ONE_MINUTE_MS = 60000;
	public static final int SIX_MINUTES_MS = 360000;
	public static final int THIRTY_MINUTES_MS = 1800000;

	public static final int EIGHT_UNITS = 8;

}
