/*
 * Unchecked exception carrying a caller-supplied message that describes a wrong meter command.
 */
package com.velveria.pclinklibrary.exceptions;

public class MeterCmdWrongException extends RuntimeException {
	private static final long serialVersionUID = 7837559614712854759L;

	public MeterCmdWrongException(String string) {
		super(string);
	}
}
