/*
 * Unchecked exception carrying a caller-supplied message about an Android device Bluetooth utility
 * failure.
 */
package com.velveria.pclinklibrary.exceptions;

public class AndroidDeviceBluetoothUtilException extends RuntimeException {
	private static final long serialVersionUID = -6088319123222468421L;

	public AndroidDeviceBluetoothUtilException(String msg) {
		super(msg);
	}
}
