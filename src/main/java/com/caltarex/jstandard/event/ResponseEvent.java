package com.caltarex.jstandard.event;

/**
 * The answer to an analytics or content query, with the format it came in.
 */
public class ResponseEvent extends StatusEvent {

	private static final long serialVersionUID = 1L;

	private final String response;

	private final Enum<?> format;

	public ResponseEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<?> status, String response,
			Enum<?> format) {
		super(source, statusType, status);
		this.response = response;
		this.format = format;
	}

	public String getResponse() {
		return response;
	}

	/** The format of the response, or null when it is not known. */
	public Enum<?> getFormat() {
		return format;
	}
}
