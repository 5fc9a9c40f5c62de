package com.caltarex.jstandard.event;

/**
 * A status code of the library: the constant itself, its text and its numeric code.
 */
public interface StatusEnum<T extends Enum<?>> {

	/** Whether an event reports a success or an error. */
	enum TYPE {
		SUCCESS, ERROR
	}

	T get();

	String toString();

	int code();

	/** The constant of the same family with the given code. */
	StatusEnum<?> find(int code);
}
