/*
 * Value object whose four fields are final and set only by the constructor. Once built, a snapshot
 * keeps its values even if the manager's connection changes later.
 */
package com.caltarex.jstandard.beans;

/**
 * A snapshot of a manager's connection.
 */
public class ResourceStatus {

	private final boolean connected;
	private final String host;
	/**
	 * The counts are taken as passed in; nothing here checks them against each other.
	 */
	private final int requestCount;
	private final int messageCount;

	public ResourceStatus(boolean connected, String host, int requestCount, int messageCount) {
		this.connected = connected;
		this.host = host;
		this.requestCount = requestCount;
		this.messageCount = messageCount;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getHost() {
		return host;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public int getMessageCount() {
		return messageCount;
	}
}
