/*
 * Keeps the connection settings and the listener that subclasses store and read back later; both
 * are plain fields, null until set.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.event.ConnectionListener;

/**
 * Holds the settings and the listener of a manager's connection.
 */
public abstract class AbstractResourceManager {

	private ConnectionSettings connectionSettings;

	/**
	 * Only one listener is held; setting another replaces it.
	 */
	private ConnectionListener connectionListener;

	protected ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	protected void setConnectionSettings(ConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}

	protected ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	protected void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}
}
