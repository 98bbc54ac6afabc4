/*
 * Unchecked exception with a fixed message, signalling that serial port work was interrupted.
 */
package com.velveria.pclinklibrary.exceptions;

public class InterruptSerialPortThreadException extends RuntimeException {
	private static final long serialVersionUID = -6088319123222468421L;

	public InterruptSerialPortThreadException() {
		super("Interrupt serial port!!");
	}
}
