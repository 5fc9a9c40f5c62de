package com.caltarex.jstandard.exception;

/**
 * A manager could not be created or used.
 */
public class ResourceManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceManagerException(String message) {
		super(message);
	}

	public ResourceManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
