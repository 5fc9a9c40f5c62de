package com.caltarex.jstandard.exception;

/**
 * A connection failed, with the native status code.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ConnectionException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
