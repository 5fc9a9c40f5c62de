package com.caltarex.jstandard.event;

import com.caltarex.jstandard.exception.ConnectionException;

/**
 * A change of a manager's connection: the host it reached, or the exception that stopped it.
 */
public class ConnectionEvent extends StatusEvent {

	private static final long serialVersionUID = 1L;

	private final String host;

	private final ConnectionException connectionException;

	public ConnectionEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<?> status, String host,
			ConnectionException connectionException) {
		super(source, statusType, status);
		this.host = host;
		this.connectionException = connectionException;
	}

	public String getHost() {
		return host;
	}

	public ConnectionException getConnectionException() {
		return connectionException;
	}
}
