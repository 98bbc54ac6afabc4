/*
 * Unchecked exception with a fixed message, signalling that the requested meter model is
 * unsupported.
 */
package com.velveria.pclinklibrary.exceptions;

public class NotSupportMeterException extends RuntimeException {
	private static final long serialVersionUID = -6088319123222468421L;

	public NotSupportMeterException() {
		super("Not support specified meter model!!");
	}
}
