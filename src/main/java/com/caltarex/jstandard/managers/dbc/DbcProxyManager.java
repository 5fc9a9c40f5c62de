/*
 * Serves analytics and content requests over one shared native session, handing each kind to its
 * own sub-manager. connect opens the session, gives it to both sub-managers and starts a thread
 * whose run method drives the base event loop that feeds processMessage. processMessage handles
 * connection notices itself and passes analytics and content responses to the matching sub-manager
 * with the original arguments. Disconnecting clears both sub-managers' pending listeners before
 * the base disconnect handling.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.ProxyManager;
import com.sun.jna.Pointer;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcProxyManager extends DbcResourceManager implements ProxyManager, Runnable {

	/**
	 * <p>
	 * Logger for this class, instantiated utilizing Apache Commons Logging.
	 * </p>
	 */
	private static final Log log = LogFactory.getLog(DbcProxyManager.class);

	/**
	 * <p>
	 * This variable represents the EVENT_SOURCE that is used within the class.
	 * </p>
	 */
	private static String EVENT_SOURCE = DbcProxyManager.class.getSimpleName();

	/**
	 * <p>
	 * This variable represents the THREAD_NAME that is used within the class.
	 * </p>
	 */
	private static String THREAD_NAME = DbcProxyManager.class.getSimpleName() + "Thread";

	/**
	 * <p>
	 * This variable represents the SERVER_TO_CONNECT defined within the class.
	 * </p>
	 */
	private static int SERVER_TO_CONNECT = 8;

	/**
	 * <p>
	 * This variable represents a thread dedicated to servicing events from the
	 * socket connected to the server and this manager instance.
	 * </p>
	 */
	private Thread dbcProxyManagerThread;

	private DbcSession session;

	/**
	 * Built with this manager but given the session only in connect.
	 */
	private DbcAnalyticsManager analyticsManager = new DbcAnalyticsManager();

	private DbcContentManager contentManager = new DbcContentManager();

	/**
	 * <p>
	 * Creates a manager handling analytics and content requests over a
	 * single session.
	 * </p>
	 * 
	 */
	public DbcProxyManager() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Initiates a request for an analytic value for the provided symbol on the
	 * provided analytic.
	 * </p>
	 * 
	 */
	@Override
	public void request(AnalyticsRequest analyticsRequest,
			AnalyticsRequestListener analyticsRequestListener) {
		// Passed straight on with no connection check here; the sub-manager uses the session set
		// in connect.
		analyticsManager.request(analyticsRequest, analyticsRequestListener);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Initiates a low-level connection to the data server.
	 * </p>
	 * 
	 */
	@Override
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener)
			throws ResourceManagerException {
		super.connect(connectionSettings, connectionListener);
		if (log.isDebugEnabled()) {
			log.debug("connecting");
		}
		// The session and thread are created before connecting. The sub-managers get the session
		// after connectForSession returns and before the thread starts, so responses dispatched
		// from the event loop find it already set.
		session = new DbcSession(getConnectionSettings(), EVENT_SOURCE);
		dbcProxyManagerThread = new Thread(this, THREAD_NAME);
		super.connectForSession(session, SERVER_TO_CONNECT);
		contentManager.setSession(session);
		analyticsManager.setSession(session);
		dbcProxyManagerThread.start();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Disconnects the resource manager from the server.
	 * </p>
	 */
	@Override
	public void disconnect() throws ResourceManagerException {
		// Treated as a manual disconnect with status 0 and no key.
		this.cleanUpAndDisconnect(0, null, true);
	}

	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		// Both sub-managers forget their pending requests before the session is torn down.
		analyticsManager.clearRequestListenerList();
		contentManager.clearRequestListenerList();
		super.processDbcNotifyDisconnectMessage(session, iStatus, szKey, manualDisconnect);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Returns the status of the session this manager is connected with.
	 * </p>
	 * 
	 */
	@Override
	public ResourceStatus getStatus() {
		return super.getStatus(session);
	}

	@Override
	public void request(ContentRequest contentRequest,
			ContentRequestListener contentRequestListener) {
		// Content requests go to the content sub-manager, which shares the session set in connect.
		contentManager.request(contentRequest, contentRequestListener);
	}

	/**
	 * This is a permanent thread that waits for the response queue to fire
	 * again.
	 */
	@Override
	public void run() {
		try {
			super.startEventForSession(dbcProxyManagerThread, session);
		} finally {
			// After the event loop ends, the session is closed only if it still reports connected
			// and has a non-null event queue.
			if (session.isConnected() && session.getEventQueue() != Pointer.NULL) {
				super.closeConnectionForSession(session);
			}
		}
	}

	/**
	 * Processes the provided message type (int) regarding the provided message
	 * buffer.
	 */
	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey,
			int messageKeyLength, byte[] buffer, int bufferLength) {
		// Bracketed decimal listing of the key bytes, used for logging and for the base connect,
		// disconnect and trying handlers.
		String szKey = Arrays.toString(messageKey);
		if (log.isDebugEnabled()) {
			log.debug("Start processing message for the message type:" + messageType);
			log.debug("buffer length: " + bufferLength);
		}
		try {
			switch (messageType) {
			case 0: // connect notification
				super.processDbcNotifyConnectMessage(session, messageStatus, szKey, messageKeyLength, buffer,
						bufferLength);
				break;
			case 1: // disconnect notification
				this.cleanUpAndDisconnect(messageStatus, szKey, MANUAL_DISCONNECT);
				break;
			case 96: // DBCAPI_NOTIFY_ANALYTICS_RESPONSE
				if (log.isDebugEnabled()) {
					log.debug("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :"
							+ szKey);
				}
				// The sub-managers receive the same arguments, including the raw key bytes.
				analyticsManager.processMessage(messageType, messageStatus, messageKey,
						messageKeyLength, buffer, bufferLength);
				break;
			case 97: // DBCAPI_NOTIFY_CONTENT_RESPONSE
				if (log.isDebugEnabled()) {
					log.debug("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :"
							+ szKey);
				}
				contentManager.processMessage(messageType, messageStatus, messageKey,
						messageKeyLength, buffer, bufferLength);
				break;
			// Retry notices are only logged.
			case 41: // DBCAPI_NOTIFY_RETRY
				if (log.isDebugEnabled()) {
					log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
				}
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
		} finally {
			if (log.isDebugEnabled()) {
				log.debug("After processing event");
			}
			buffer = null;
		}
	}

}
