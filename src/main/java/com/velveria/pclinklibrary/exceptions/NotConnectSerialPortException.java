/*
 * Unchecked exception with a fixed message, signalling that no serial port connection is open.
 */
package com.velveria.pclinklibrary.exceptions;

public class NotConnectSerialPortException extends RuntimeException {
	private static final long serialVersionUID = -6088319123222468421L;

	public NotConnectSerialPortException() {
		super("Not connect serial port!!");
	}
}
