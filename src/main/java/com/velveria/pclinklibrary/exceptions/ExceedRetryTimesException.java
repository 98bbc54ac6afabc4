/*
 * Unchecked exception with a fixed message, signalling that the allowed number of retries ran out.
 */
package com.velveria.pclinklibrary.exceptions;

public class ExceedRetryTimesException extends RuntimeException {
	private static final long serialVersionUID = 8641658335629348913L;

	public ExceedRetryTimesException() {
		super("Exceeded retry times!!");
	}
}
