/*
 * Unchecked exception with a fixed message, signalling that a communication exchange timed out.
 */
package com.velveria.pclinklibrary.exceptions;

public class CommunicationTimeoutException extends RuntimeException {
	private static final long serialVersionUID = -758733613099598834L;

	public CommunicationTimeoutException() {
		super("Communication timeout!!");
	}
}
