package com.caltarex.jstandard.event;

/**
 * The authentication tokens of a reply.
 */
public class AuthTokenEvent extends StatusEvent {

	private static final long serialVersionUID = 1L;

	private final String[] authTokens;

	public AuthTokenEvent(Object source, StatusEnum.TYPE statusType, String[] authTokens) {
		super(source, statusType, null);
		this.authTokens = authTokens;
	}

	/** The type of the event stands for its status. */
	@Override
	public Enum<?> getStatus() {
		return getStatusType();
	}

	public String[] getAuthTokens() {
		return authTokens;
	}
}
