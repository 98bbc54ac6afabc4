/*
 * Base of every event here: it holds the device mac and an optional map of extra values keyed by
 * the string constants below, which stays null when the mac-only constructor is used.
 */
package prideno.fr.bleframework.event.common;

import java.util.HashMap;

/**
 * Generic class to hold a mac address
 */
public class BLEEvent {
	public static final String DATA_KEY_SERIAL_NUMBER = "KEY_SERIAL_NUMBER";

	public static final String KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
	public static final String KEY_PRESSURE = "KEY_PRESSURE";
	public static final String KEY_BPM_MODE = "KEY_BPM_MODE";
	public static final String KEY_TIMESTAMP = "KEY_TIMESTAMP";

	private String mac;
	private HashMap<String, Object> dataHashMap;

	public BLEEvent(String mac) {
		this.mac = mac;
	}

	/**
	 * Keeps the caller's map reference itself, so later changes to that map show through
	 * getDataHashMap.
	 */
	public BLEEvent(String mac, HashMap<String, Object> dataHashMap) {
		this.mac = mac;
		this.dataHashMap = dataHashMap;
	}


	/**
	 * Gets mac
	 * @return string giving mac address
	 */
	public String getMac() {
		return mac;
	}

	public HashMap<String, Object> getDataHashMap() {
		return dataHashMap;
	}
}
