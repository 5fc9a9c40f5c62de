/*
 * Sends content queries over a native DBC session and hands each answer back to the listener
 * registered under the request's turnaround number. connect creates the session, attempts the
 * connection and then starts a thread whose run method calls startEventForSession. request
 * validates the query, stores the listener in a concurrent map and calls DbcRequestContent, while
 * processMessage walks the fields of a content response with LRTMessage to recover the turnaround,
 * format and text. The matching listener then gets either onResponse with the text or onError with
 * NO_DATA, its entry being removed in both cases, and disconnect empties the map before the base
 * class tears the session down.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.ContentManager;
import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DbcContentManager.
 * @see DbcResourceManager
 * 
 */
class DbcContentManager extends DbcResourceManager implements ContentManager, Runnable {
	
	/** The Constant log. */
	private static final Log log = LogFactory.getLog(DbcContentManager.class);
	
	/** The Constant EVENT_SOURCE. */
	private static String EVENT_SOURCE = DbcContentManager.class.getSimpleName();
	
	/** The Constant THREAD_NAME. */
	private static String THREAD_NAME = EVENT_SOURCE + "Thread";
	
	/** The Constant SERVER_TO_CONNECT. */
	private static int SERVER_TO_CONNECT = 8;

	/** The dbc content manager thread. */
	private Thread dbcContentManagerThread; 
	
	/** The session. */
	private DbcSession session;	
	
	/** The content request listener map. */
	private Map<java.lang.Long, ContentRequestListener> contentRequestListenerMap = new java.util.concurrent.ConcurrentHashMap<java.lang.Long, ContentRequestListener>();

	/**
	 * Instantiates a new dbc content manager.
	 */
	protected DbcContentManager() {
		super();		
	}

	/**
	 * Sets the session.
	 *
	 * @param session the new session
	 */
	protected void setSession(DbcSession session) {
		this.session = session;	
	}
	
	/**
	 * Sets the content request listener map.
	 *
	 * @param contentRequestListenerMap the content request listener map
	 */
	protected void setContentRequestListenerMap( Map<Long, ContentRequestListener> contentRequestListenerMap ) {
		// Swaps the map that request and processMessage share; listeners held only in the previous
		// map are no longer found or cleared.
		this.contentRequestListenerMap = contentRequestListenerMap;
	}
	
	/**
	 * Retrieve content request listener map.
	 *
	 * @return the map
	 */
	protected Map<Long, ContentRequestListener> getContentRequestListenerMap() {
		return contentRequestListenerMap;
	}

	/**	 
	 * Allows user to set the connection settings for this instance of the content manager.
	 * 
	 * @param connectionSettings the connection settings for the resource.
	 * @param connectionListener an interface used as callback methods to notify you of connection events.
	 * @throws ResourceManagerException If there is an error during connecting, an exception is thrown.
	 *  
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
		// Created here but started only after connectForSession returns, so the event thread
		// always begins on a session whose connection has been attempted.
		dbcContentManagerThread  = new Thread(this, THREAD_NAME);
			
		super.connectForSession(session, SERVER_TO_CONNECT);
		
		dbcContentManagerThread.start();	
	}

	/**
	 * Allows user to disconnect from the resource this instance of the content manager is connected to.
	 */
	public void disconnect() {		
		// Uses status 0, no key and the manual flag; the pending request listeners are discarded
		// without any callback.
		cleanUpAndDisconnect(0, null, true);		
	}
	
	/**
	 * Clean up and disconnect.
	 *
	 * @param iStatus the resource status
	 * @param szKey the sub service
	 * @param manualDisconnect the manual disconnect flag
	 */
	protected void cleanUpAndDisconnect(final int iStatus, final String szKey, final boolean manualDisconnect) {
		// Emptying the map first means that a content response arriving during or after teardown
		// finds no listener and is skipped.
		clearRequestListenerList();		
		super.processDbcNotifyDisconnectMessage(session, iStatus, szKey, manualDisconnect);
	}

	/**
	 * Clears the request listener map list.
	 */
	protected void clearRequestListenerList() {
		if (!contentRequestListenerMap.isEmpty()) {
			contentRequestListenerMap.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public ResourceStatus getStatus() {
		return super.getStatus(session);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {	    
	    try {
	    	super.startEventForSession(dbcContentManagerThread, this.session);	    
		}
		finally {
			// Runs whether startEventForSession returns or throws, closing a session that is still
			// connected and still has an event queue.
			if (session.isConnected() && session.getEventQueue() != Pointer.NULL) {				
				super.closeConnectionForSession(session);
			}
		}		
	}	
	
	/**
	 * Allows user to retrieve content for a specific content request object and a specific event handler. 
	 * @param contentRequest a content request object that defines the data we need to retrieve the content.
	 * @param contentRequestListener an interface to receive asynchronous callback events from the {@link ContentManager} in response to 
	 * {@link ContentManager#request(ContentRequest request, ContentRequestListener defaultHandler)} calls.
	 */
	public void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener) {

		// The turnaround travels with the native request and comes back as field 141 of the
		// response, which is how processMessage finds this listener again.
		java.lang.Long key = contentRequest.getTurnAround();
		String query = contentRequest.getQuery();
		ContentRequest.CONTENT_REQUEST_FORMAT format = contentRequest.getFormat();
		
		// A null turnaround, a null query or an empty query produces onRequested and then onError
		// with INVALID_PARAM; nothing is stored or sent.
		if (key == null || query == null || (query != null && query.length() <= 0)) {
			DbcStatusEvent event = new DbcStatusEvent(DbcContentManager.EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			contentRequestListener.onRequested(event);
			contentRequestListener.onError(event);
			return;
		}
		
		if (format == null) {
			format = ContentRequest.CONTENT_REQUEST_FORMAT.JSON;
		}		
		
		// Validation runs first, so a malformed request on a disconnected manager is reported as
		// INVALID_PARAM, not NOTCONNECTED.
		if (session == null || !session.isConnected() ) {			
			DbcStatusEvent event = new DbcStatusEvent(DbcContentManager.EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			contentRequestListener.onRequested(event);
			contentRequestListener.onError(event);
			return;
		}
	
		if (log.isDebugEnabled()) {
			log.debug("Key: " + key + ":request:" + contentRequest.getQuery() + ":format:" + format);
		}
		
		// Stored before the native call so that an early response is matched; reusing a turnaround
		// that is still pending overwrites the earlier listener.
		contentRequestListenerMap.put(key, contentRequestListener);
		
		int requestCode = DbcAPI.dbcapi.DbcRequestContent(session.getConnection(), format.getCode(), query, key);		
		// A refused native call sends nothing: its listener is removed again, and the ERROR event
		// is followed by onError.
		if (requestCode != 0) {
			contentRequestListenerMap.remove(key);
		}
		DbcStatusEvent event = new DbcStatusEvent(DbcContentManager.EVENT_SOURCE, requestCode == 0 ? StatusEnum.TYPE.SUCCESS : StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));

		contentRequestListener.onRequested(event);
		if (requestCode != 0) {
			contentRequestListener.onError(event);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("After requesting to ContentRequestListener(" + 
					contentRequestListener.getClass().getSimpleName() +
					"), contentRequest(" + contentRequest + 
					") and contentRequestListenerMap:" + contentRequestListenerMap);
		}
	}	

	/**
	 * {@inheritDoc}
	 */
	protected void processMessage(final int messageType, final int messageStatus, final byte[] messageKey,
			final int messageKeyLength, byte[] buffer, final int bufferLength) {
		// Renders the key bytes as text such as "[1, 2]", or "null" for no array; it serves only
		// for logging and the base-class handlers.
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
				case 97: // DBCAPI_NOTIFY_CONTENT_RESPONSE
					if (log.isDebugEnabled()) {
						log.debug("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :" + szKey);	
					}
					
					// Unlike the analytics path, any positive length is accepted here; the field
					// structure itself is parsed by LRTMessage.
					if (buffer != null && bufferLength > 0) {
						
						LRTMessage message = new LRTMessage(buffer, bufferLength);
						// fields counts the fields visited, end marks the end tag, and turnAround
						// and content stay null when their field never appears.
						boolean end = false;
						byte fields = 0;
						java.lang.Long turnAround = null;
						String content = null;
						int format = 0;
						
						log.debug("Processing a new LRT message.");
						// read at most 11 fields or up to the end tag
						while(((fields == 0) ? message.moveFirst() : message.moveNext()) && (end == false)) {
							int id = message.getType();
							
							if (log.isDebugEnabled()) {
								log.debug("Processing LRT field with identifier of: " + id);
							}
							
							// Field identifiers other than the three handled are skipped but still
							// count toward the field limit.
							switch(id) {
							case 141: // turnaround
								turnAround = message.getLong();
								break;
							case 1103: // content data with its format
								format = message.getFormat();
								content = message.getJSONOrXMLString();
								// Surrounding whitespace is trimmed, so text made only of spaces
								// becomes "" and is later reported as NO_DATA.
								content = (content != null ? content.trim() : content);								
								break;
							case 0: // end of message
								end = true;
								break;
							}
							
							// The post-increment compares before adding: when fields is 10 the
							// eleventh field has just been read and the loop breaks, so the byte
							// counter never passes 11.
							if (end || fields++ >= 10) {
								break;
							}
						}
						
						// A response with no turnaround field, or with one that is no longer
						// pending, is ignored.
						if (turnAround != null && contentRequestListenerMap.containsKey(turnAround) ) {														
							ContentRequest.CONTENT_REQUEST_FORMAT respFormat =   (format == 0 ? null : (format == ContentRequest.CONTENT_REQUEST_FORMAT.JSON.getCode() ? ContentRequest.CONTENT_REQUEST_FORMAT.JSON : null));
							ContentRequestListener listener = contentRequestListenerMap.get(turnAround);
							if (listener != null && content != null && content.length() > 0) {
								DbcContentEvent contentEvent = new DbcContentEvent(DbcContentManager.EVENT_SOURCE,
																				   StatusEnum.TYPE.SUCCESS,
																				   DbcCodes.DBCAPI.SUCCESS, 
																				   content,					   								 					 
																				   respFormat);								
								contentEvent.setTurnAround(turnAround);
								listener.onResponse(contentEvent);
								contentRequestListenerMap.remove(turnAround);
							} else if (listener != null && (content == null || content.length() == 0)) {
								// Missing or empty text becomes an error event instead of a
								// response; either branch removes the entry, so each turnaround
								// gets at most one callback.
								DbcStatusEvent event = new DbcStatusEvent(DbcContentManager.EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.NEWSSRV_RESPONSE_ERROR.NO_DATA);
								listener.onError(event);									
								contentRequestListenerMap.remove(turnAround);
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
				log.debug("After processing size of the turnaround keys: " + contentRequestListenerMap.keySet());	
			}
			buffer = null;
		}
		
	}		
}
