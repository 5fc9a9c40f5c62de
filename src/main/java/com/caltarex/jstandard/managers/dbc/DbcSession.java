package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * One native connection of a manager: its portable event, whose queue the event loop pumps, and
 * the connected state that the notifications set.
 */
class DbcSession {

	/** How long the event loop waits on the portable event, in milliseconds. */
	private static final int EVENT_QUEUE_TIMEOUT = 250;

	private final ConnectionSettings connectionSettings;

	private final String eventSource;

	private volatile Pointer connection = Pointer.NULL;

	private volatile Pointer eventQueue = Pointer.NULL;

	private volatile boolean eventQueueOn;

	private volatile boolean connected;

	DbcSession(ConnectionSettings connectionSettings, String eventSource) {
		this.connectionSettings = connectionSettings;
		this.eventSource = eventSource;
	}

	/**
	 * Opens the connection to the given server and turns the event queue on; the connect
	 * notification follows on the queue.
	 *
	 * @return the native status of the open call
	 * @throws ConnectionException when no connection could be opened
	 */
	int connect(int serverToConnect) throws ConnectionException {
		IntByReference status = new IntByReference();
		eventQueue = PortLibThreadAPI.portapi.GetCreatePortableEvent();
		connection = DbcAPI.dbcapi.DbcOpenConnectionMx(connectionSettings.getHost(), connectionSettings.getPort(),
				connectionSettings.getUsername(), connectionSettings.getPassword(), connectionSettings.getFlags(),
				serverToConnect, eventQueue, status);
		if (connection == Pointer.NULL) {
			throw new ConnectionException("Could not open a connection to " + connectionSettings.getHost()
					+ " with the error status:" + status.getValue(), status.getValue());
		}
		eventQueueOn = true;
		return status.getValue();
	}

	String getEventSource() {
		return eventSource;
	}

	ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	Pointer getConnection() {
		return connection;
	}

	void setConnection(Pointer connection) {
		this.connection = connection;
	}

	Pointer getEventQueue() {
		return eventQueue;
	}

	void setEventQueue(Pointer eventQueue) {
		this.eventQueue = eventQueue;
	}

	int getEventQueueTimeout() {
		return EVENT_QUEUE_TIMEOUT;
	}

	boolean isEventQueueOn() {
		return eventQueueOn;
	}

	/** Ends the event loop within one timeout. */
	void stopEventQueue() {
		eventQueueOn = false;
	}

	boolean isConnected() {
		return connected;
	}

	void setConnected(boolean connected) {
		this.connected = connected;
	}
}
