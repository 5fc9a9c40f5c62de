package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

/**
 * What every manager offers: connect, status and disconnect.
 */
public interface ResourceManager {

	/** Connects with the settings; the listener hears how the connection goes. */
	void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException;

	/** The state of the connection, or null when there is none. */
	ResourceStatus getStatus();

	void disconnect() throws ResourceManagerException;
}
