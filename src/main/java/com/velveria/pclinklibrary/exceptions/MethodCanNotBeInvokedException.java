/*
 * Unchecked exception with a caller-supplied message; AbstractMeter.checkUserType throws it for
 * users that a meter's mode does not allow.
 */
package com.velveria.pclinklibrary.exceptions;

public class MethodCanNotBeInvokedException extends RuntimeException {
	private static final long serialVersionUID = -6088319123222468421L;

	public MethodCanNotBeInvokedException(String msg) {
		super(msg);
	}
}
