package com.caltarex.jstandard.exception;

/**
 * The operation is not supported by this implementation.
 */
public class NotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
