/*
 * Unchecked exception with a fixed message, signalling that a checksum failed verification.
 */
package com.velveria.pclinklibrary.exceptions;

public class CheckSumErrException extends RuntimeException {
	private static final long serialVersionUID = -6088319123222468421L;

	public CheckSumErrException() {
		super("Verify check sum error!!");
	}
}
