/*
 * Stand-in for xUtils 2's request failure (see com.lidroid.xutils.HttpUtils).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * Cause only; xUtils' HttpException also keeps a status code.
	 */
	public HttpException(Throwable cause) {
		super(cause);
	}
}
