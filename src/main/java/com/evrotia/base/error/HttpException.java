/*
 * Carries a failed request to its caller, with an HTTP status only when a constructor takes one;
 * otherwise the status stays 0, which GenericTask reads as no reply.
 */
package com.evrotia.base.error;

/**
 * A request that failed: no reply at all (status 0), or a reply whose status is not 2xx.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1;

	/**
	 * Never changed after construction.
	 */
	private int statusCode;

	public HttpException(Exception cause) {
		super(cause);
	}

	public HttpException(String message, Exception cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public HttpException(String message, Exception cause) {
		super(message, cause);
	}

	public HttpException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public HttpException(String message) {
		super(message);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
