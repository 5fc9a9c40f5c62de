package com.caltarex.jstandard.beans.responseoption;

/**
 * A piece of metadata that a response attached to a bar.
 */
public abstract class MetaDataResponseOption<T> {

	private final T value;

	protected MetaDataResponseOption(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
