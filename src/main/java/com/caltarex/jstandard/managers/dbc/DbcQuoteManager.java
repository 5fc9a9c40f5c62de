/*
 * connect stores the settings and listener through the base class and creates a session named
 * after eventSource. It hands that session and the server number to connectForSession, and only
 * then starts a thread whose run calls startEventForSession. processMessage routes connect,
 * disconnect and trying notifications to the base handlers. When that call returns, run closes the
 * connection if it is still connected with an event queue.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.QuoteManager;
import com.sun.jna.Pointer;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds a connection to the quote server: it connects, reports its status and disconnects. The
 * market depth manager holds its connection the same way.
 */
class DbcQuoteManager extends DbcResourceManager implements QuoteManager, Runnable {

	private static final Log log = LogFactory.getLog(DbcQuoteManager.class);

	private final String eventSource;

	/**
	 * 1 for the quote manager and 16 for the market depth subclass; passed on as the server to
	 * connect to.
	 */
	private final int serverToConnect;

	private Thread dbcQuoteManagerThread;

	private DbcSession session;

	protected DbcQuoteManager() {
		this(DbcQuoteManager.class.getSimpleName(), 1);
	}

	protected DbcQuoteManager(String eventSource, int serverToConnect) {
		this.eventSource = eventSource;
		this.serverToConnect = serverToConnect;
	}

	@Override
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener)
			throws ResourceManagerException {
		super.connect(connectionSettings, connectionListener);
		session = new DbcSession(getConnectionSettings(), eventSource);
		dbcQuoteManagerThread = new Thread(this, eventSource + "Thread");
		// If this throws, connect exits before start, so no thread runs for the failed session.
		super.connectForSession(session, serverToConnect);
		dbcQuoteManagerThread.start();
	}

	public void run() {
		try {
			super.startEventForSession(dbcQuoteManagerThread, session);
		} finally {
			// Sits in finally, so the close also happens when the event loop throws.
			if (session.isConnected() && session.getEventQueue() != Pointer.NULL) {
				super.closeConnectionForSession(session);
			}
		}
	}

	public void disconnect() {
		cleanUpAndDisconnect(0, null, true);
	}

	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		super.processDbcNotifyDisconnectMessage(session, iStatus, szKey, manualDisconnect);
	}

	public ResourceStatus getStatus() {
		return super.getStatus(session);
	}

	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength,
			byte[] buffer, int bufferLength) {
		// Formats every byte of the key array, not only messageKeyLength of them; a key {65, 66}
		// becomes "[65, 66]".
		String szKey = Arrays.toString(messageKey);
		switch (messageType) {
		case 0: // connect notification
			super.processDbcNotifyConnectMessage(session, messageStatus, szKey, messageKeyLength, buffer, bufferLength);
			break;
		case 1: // disconnect notification
			// Passes the base class's MANUAL_DISCONNECT flag, whereas disconnect() passes true.
			cleanUpAndDisconnect(messageStatus, szKey, MANUAL_DISCONNECT);
			break;
		case 86: // trying notification
			super.processDbcNotifyTryingMessage(session, messageStatus, szKey);
			break;
		default:
			if (log.isWarnEnabled()) {
				log.warn("Unhandle message of type: " + messageType);
			}
			break;
		}
	}
}
