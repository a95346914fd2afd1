/*
 * Stand-in for the camera SDK's error: a failed camera-cloud call with its error code.
 */
package com.videogo.exception;

public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public BaseException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
