/*
 * Sends analytics queries over a native DBC session and routes each asynchronous answer back to
 * the listener that asked, matched by the request's turnaround number. connect builds the session,
 * attempts the connection and then starts a thread whose run method calls startEventForSession.
 * request registers the listener in a concurrent map before calling the native API, and
 * processMessage hands a decoded AnalyticsResponse to that listener once and then removes the
 * entry. Connection notices go to the DbcResourceManager base class, and disconnect empties the
 * map before the session is torn down.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.AnalyticsResponse;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcAnalyticsManager extends DbcResourceManager implements AnalyticsManager, Runnable {

	private static final Log log = LogFactory.getLog(DbcAnalyticsManager.class);
	/**
	 * The simple class name is the source of every event this manager raises and is also given to
	 * each new DbcSession.
	 */
	private static String EVENT_SOURCE = DbcAnalyticsManager.class.getSimpleName();
	private static String THREAD_NAME = EVENT_SOURCE + "Thread";
	private static int SERVER_TO_CONNECT = 8;
	
	private Thread dbcAnalyticsManagerThread; 
	private DbcSession session;	
	/**
	 * Keyed by turnaround and holding only requests still awaiting an answer: request adds
	 * entries, a delivered response removes one, and disconnect clears them all; it is shared
	 * between request callers and message processing.
	 */
	private Map<java.lang.Long, AnalyticsRequestListener> analyticsRequestListenerMap = new java.util.concurrent.ConcurrentHashMap<java.lang.Long, AnalyticsRequestListener>();

	protected DbcAnalyticsManager() {
		super();		
	}

	/**
	 * Replaces the session that getStatus, request and processMessage use; a later connect
	 * overwrites it with a new one.
	 */
	protected void setSession(DbcSession session) {
		this.session = session;	
	}	

	/**	 
	 * Allows user to set the connection settings for this instance of the analytics manager. 
	 * @param connectionSettings the connection settings for the resource.
	 * @param connectionListener an interface used as callback methods to notify you of connection events.
	 * @see ConnectionSettings
	 * @see ResourceStatus
	 * @see ResourceStatus.STATUS
	 * @see ConnectionListener
	 */
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
		super.connect(connectionSettings, connectionListener);

		if (log.isDebugEnabled()) {
			log.debug("connecting");
		}		
		
		session = new DbcSession(this.getConnectionSettings(), EVENT_SOURCE);
		// The thread is created here but started only after connectForSession returns, so run
		// always works on a session whose connection has already been attempted.
		dbcAnalyticsManagerThread  = new Thread(this, THREAD_NAME);
			
		super.connectForSession(session, SERVER_TO_CONNECT);
		
		dbcAnalyticsManagerThread.start();	
	}

	/**
	 * Allows user to disconnect from the resource this instance of the analytics manager is connected to.
	 */
	public void disconnect() {		
		// Passes status 0, no key and the manual flag; pending request listeners are dropped and
		// receive no callback from this class.
		cleanUpAndDisconnect(0, null, true);		
	}
	
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		// Clearing comes before the base-class teardown, so a response that arrives during or
		// after disconnect finds no listener and is ignored.
		clearRequestListenerList();		
		super.processDbcNotifyDisconnectMessage(session, iStatus, szKey, manualDisconnect);
	}

	protected void clearRequestListenerList() {
		if (!analyticsRequestListenerMap.isEmpty()) {
			analyticsRequestListenerMap.clear();
		}
	}

	/**
	 * Returns current session status of the resource this instance of the analytics manager is connected to. 
	 */
	public ResourceStatus getStatus() {
		return super.getStatus(session);
	}

	public void run() {	    
	    try {
	    	super.startEventForSession(dbcAnalyticsManagerThread, this.session);	    
		}
		finally {
			// Whether the event loop ends normally or by an exception, a session that still
			// reports connected and still has an event queue is closed here.
			if (session.isConnected() && session.getEventQueue() != Pointer.NULL) {				
				super.closeConnectionForSession(session);
			}
		}		
	}	
	
	/**
	 * Allows user to retrieve Analytics for specific analytics request object and a specific event handler. 
	 * @param analyticsRequest an analytics request object that defines the data we need to retrieve the analytics.
	 * @param analyticsRequestListener an interface to receive asynchronous callback events from the {@link AnalyticsManager} in response to 
	 * {@link AnalyticsManager#request(AnalyticsRequest request, AnalyticsRequestListener defaultHandler)} calls.
	 */
	public void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener) {

		// The turnaround is the correlation key: the native request carries it, and processMessage
		// looks the listener up by the same value taken from the response.
		java.lang.Long key = analyticsRequest.getTurnAround();
		String query = analyticsRequest.getQuery();
		AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format = analyticsRequest.getFormat();
		
		// A null turnaround, a null query or an empty query fails at once: the listener gets
		// onRequested, then onError with INVALID_PARAM, and nothing is registered or sent.
		if (key == null || query == null || (query != null && query.length() <= 0)) {
			DbcStatusEvent event = new DbcStatusEvent(DbcAnalyticsManager.EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			analyticsRequestListener.onRequested(event);
			analyticsRequestListener.onError(event);
			return;
		}
		
		if (format == null) {
			format = AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON;
		}		
		
		// Checked after validation, so a malformed request on a disconnected manager reports
		// INVALID_PARAM rather than NOTCONNECTED.
		if (session == null || !session.isConnected() ) {			
			DbcStatusEvent event = new DbcStatusEvent(DbcAnalyticsManager.EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			analyticsRequestListener.onRequested(event);
			analyticsRequestListener.onError(event);
			return;
		}
	
		if (log.isDebugEnabled()) {
			log.debug("Key: " + key + ":request:" + analyticsRequest.getQuery() + ":format:" + format);
		}
		
		// Registered before the native call so that a response handled right after the request
		// already finds its listener; a second request with the same turnaround replaces the first
		// listener.
		analyticsRequestListenerMap.put(key, analyticsRequestListener);
		
		int requestCode = DbcAPI.dbcapi.DbcRequestAnalytics(session.getConnection(), format.getCode(), query, key);		
		// A refused native call sends nothing: its listener is removed again, and the ERROR event
		// is followed by onError.
		if (requestCode != 0) {
			analyticsRequestListenerMap.remove(key);
		}
		DbcStatusEvent event = new DbcStatusEvent(DbcAnalyticsManager.EVENT_SOURCE, requestCode == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));

		analyticsRequestListener.onRequested(event);
		if (requestCode != 0) {
			analyticsRequestListener.onError(event);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("After requesting to AnalyticsRequestListener(" + 
					analyticsRequestListener.getClass().getSimpleName() +
					"), analyticsRequest(" + analyticsRequest + 
					") and analyticsRequestListenerMap:" + analyticsRequestListenerMap);
		}
	}	

	protected void processMessage(final int messageType, final int messageStatus, final byte[] messageKey,
			final int messageKeyLength, byte[] buffer, final int bufferLength) {
		// The key bytes become a bracketed list of numbers, e.g. {65, 66} gives "[65, 66]" and
		// null gives "null"; this text is only logged and passed to the base class.
		String szKey = Arrays.toString(messageKey);
		
		if (log.isDebugEnabled()) {
			log.debug("Start processing message for the message type:" + messageType);
			log.debug("buffer length: " + bufferLength);
		}	
		
		try {
			switch (messageType) {
				case 1: // DBCAPI_NOTIFY_DISCONNECT
					cleanUpAndDisconnect(messageStatus, szKey, MANUAL_DISCONNECT);
					break;
				case 0: // DBCAPI_NOTIFY_CONNECT
					super.processDbcNotifyConnectMessage(session, messageStatus, szKey, messageKeyLength, buffer, bufferLength);
					break;
				case 86: // DBCAPI_NOTIFY_TRYING
					super.processDbcNotifyTryingMessage(session, messageStatus, szKey);	
					break;
				case 41: // DBCAPI_NOTIFY_RETRY
					if (log.isDebugEnabled()) {
						log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
					}
					
					break;
				case 96: // DBCAPI_NOTIFY_ANALYTICS_RESPONSE
					if (log.isDebugEnabled()) {
						log.debug("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :" + szKey);	
					}
					
					// A response under 12 bytes, in either the array or the reported length, is
					// skipped, and its listener stays registered until a later match or a
					// disconnect.
					if (buffer != null && buffer.length >= 12 && bufferLength > 0 && bufferLength >= 12) {
						AnalyticsResponse resp = new AnalyticsResponse(buffer, bufferLength); 						
						// A turnaround with no pending listener, such as one cleared by a
						// disconnect or already answered, is dropped without any callback.
						if (resp != null && analyticsRequestListenerMap.containsKey(resp.getTurnaround()) ) {
							java.lang.Long turnAround = resp.getTurnaround();							
							AnalyticsRequest.ANALYTICS_REQUEST_FORMAT respFormat = (resp.getQueryFormatType() == AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON.getCode() ? AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON : null);							
							AnalyticsRequestListener listener = analyticsRequestListenerMap.get(resp.getTurnaround());
							if (listener != null) {
								DbcAnalyticsEvent analyticsEvent = new DbcAnalyticsEvent(DbcAnalyticsManager.EVENT_SOURCE,									 
													   								 					 StatusEnum.TYPE.SUCCESS,
													   								 					 DbcCodes.DBCAPI.SUCCESS,
													   								 					 resp.getResponse(),					   								 					 
													   								 					 respFormat);
								analyticsEvent.setTurnAround(turnAround);
								listener.onResponse(analyticsEvent);
								analyticsRequestListenerMap.remove(turnAround);
							}
						}
					}
					break;
				default:
					if (log.isWarnEnabled()) {
						log.warn("Unhandle message of type: " + messageType);	
					}
			}
		} finally {
			if (log.isDebugEnabled()) {
				log.debug("After processing size of the turnaround keys: " + analyticsRequestListenerMap.keySet());	
			}
			buffer = null;
		}
		
	}		
}
