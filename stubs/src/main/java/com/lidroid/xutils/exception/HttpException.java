/*
 * Stand-in for xUtils' HTTP exception: a failed request (no connection or an HTTP error status).
 */
package com.lidroid.xutils.exception;

/**
 * No exception code here; xUtils' HttpException also carries the HTTP status.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
