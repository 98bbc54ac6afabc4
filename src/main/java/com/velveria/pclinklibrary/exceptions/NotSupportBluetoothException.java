/*
 * Unchecked exception carrying a caller-supplied message saying Bluetooth support is unavailable.
 */
package com.velveria.pclinklibrary.exceptions;

public class NotSupportBluetoothException extends RuntimeException {
	private static final long serialVersionUID = 5806938733956540565L;

	public NotSupportBluetoothException(String msg) {
		super(msg);
	}
}
