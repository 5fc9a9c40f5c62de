/*
 * Connects DBC sessions, runs the native message loop that feeds each session's queued messages to
 * the subclass's processMessage, and turns connect, trying, disconnect and close results into
 * listener events. connect must store the settings and listener first, because every notification
 * is delivered through getConnectionListener. A session is opened through connectForSession, and
 * its messages are then pumped by startEventForSession on an event thread until the session's
 * event queue is turned off or its queue pointer is cleared. closeConnectionForSession releases
 * the native connection and clears the session's connection, event queue and connected flag. The
 * notify handlers share the session's connected flag and may stop its event queue, depending on
 * shouldReconnect and the manual connect setting.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.LogAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for the DBC resource managers: connection handling, the event
 * loop and the common connect/disconnect notifications.
 */
abstract class DbcResourceManager extends AbstractResourceManager {

    private static final Log log = LogFactory.getLog(DbcResourceManager.class);

    /** Boolean for manual connect option */
    public static final boolean MANUAL_DISCONNECT = ResourceConfig.getInstance().getBoolean("jstandard.DBC.manualConnect");

    /** The registered log listener, held so that its native callback stays valid. */
    private static DbcLogListener logListener;

    /**
     * No implementation for DBC close.
     * 
     * @throws ResourceManagerException
     */
    protected void close() throws ResourceManagerException {
    }

    /**
     * Stores the connection settings and listener. Both must be non-null.
     * 
     * @throws ResourceManagerException
     *             if the settings or the listener is null
     */
    public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
        // Both values are required because all later events go through the stored listener; when
        // either is null, nothing is stored and the exception is thrown.
        if (connectionSettings != null && connectionListener != null) {
            setConnectionListener(connectionListener);
            setConnectionSettings(connectionSettings);
        } else {
            throw new ResourceManagerException("Without connection settings or listener the connection cannot be initialized.");
        }
    }

    /**
     * must be override for each manager.
     * 
     * @param messageType
     * @param messageStatus
     * @param messageKey
     * @param messageKeyLength
     * @param buffer
     * @param bufferLength
     */
    protected abstract void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer,
            int bufferLength);

    /**
     * Each manager needs to defines this method.
     * 
     * @param iStatus
     *            the status of the disconnect
     * @param szKey
     *            the message key
     * @param manualDisconnect
     *            whether manual connect mode is on
     */
    protected abstract void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect);

    /**
     * Connects the session using its own event source.
     * 
     * @param session
     *            the DbcSession
     * @param connectTo
     *            the connection target passed to the session
     */
    protected void connectForSession(DbcSession session, int connectTo) {
        // Uses the session's own event source, so these events carry the same source as the notify
        // handlers use.
        connectForSession(session, connectTo, session.getEventSource());
    }

    /**
     * <p>
     * connectForSession.
     * </p>
     * 
     * @param session
     *            a {@link com.caltarex.jstandard.managers.dbc.DbcSession} object.
     * @param connectTo
     *            a int.
     * @param eventSource
     *            a {@link java.lang.String} object.
     */
    protected void connectForSession(DbcSession session, int connectTo, String eventSource) {

        int connectStatus = 0;

        try {
            // session.connect either returns a status, which becomes the code of a SUCCESS
            // connecting event, or throws ConnectionException. On failure the exception's code is
            // mapped, and the listener receives onConnecting and then onError, each with its own
            // event instance.
            connectStatus = session.connect(connectTo);

            ConnectionEvent event = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find(connectStatus));

            getConnectionListener().onConnecting(event);

        } catch (ConnectionException ce) {
            ConnectionEvent event = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(ce.getCode()), ce);
            getConnectionListener().onConnecting(event);

            ConnectionEvent eventError = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(ce.getCode()), ce);
            getConnectionListener().onError(eventError);
        }
    }

    /**
     * Runs the event loop for the session. Registers a log listener and a
     * shutdown hook that stops the event queue, then waits on the portable
     * event and dispatches the queued messages until the event queue is
     * turned off.
     * 
     * @param eventThread
     *            the event thread
     * @param session
     *            the dbc session
     */
    public void startEventForSession(final Thread eventThread, final DbcSession session) {

        if (log.isDebugEnabled()) {
            log.debug("Starting thread run for ... " + eventThread.getName());
        }

        // The native library logs through this listener at the listener's own level, and a new
        // listener is registered each time an event loop starts.
        logListener = new DbcLogListener();
        LogAPI.logapi.DbcSetLogListener(logListener, logListener.getLogLevel());

        // The hook turns the session's event queue off only if it is still on, which ends the
        // loops below; failures are only logged because a shutdown hook has no caller to report
        // to. It is removed again when the loop ends.
        Thread shutdownHook = new Thread() {

            @Override
            public void run() {
                try {

                    if (log.isDebugEnabled()) {
                        log.debug("Running shutdown hook and event queue is on:" + session.isEventQueueOn());
                    }

                    if (session.isEventQueueOn()) {
                        session.stopEventQueue();
                    }

                } catch (Exception e) {
                    if (log.isErrorEnabled()) {
                        log.error("Could not stop event in shutdown hook.", e);
                    }
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        // This is only the starting capacity; a message reported as too large grows the buffer
        // beyond it.
        int MAX_BUFFER_LENGTH = 5000;

        int messageType;
        int messageStatus = 0;
        int messageReturnValue = 0;

        // The key array stays at 255 bytes for the whole loop, and its length is passed in as the
        // key capacity.
        byte[] messageKey = new byte[255];
        byte[] buffer = new byte[MAX_BUFFER_LENGTH];

        // These lengths are in/out values: the native call reads them as capacities and overwrites
        // them with the lengths of the message it returns.
        int messageKeyLength = messageKey.length;
        int bufferLength = buffer.length;

        // Either stopEventQueue, which turns the queue off, or closeConnectionForSession, which
        // clears the pointer, ends this loop after the current wait returns.
        while (session.isEventQueueOn() && session.getEventQueue() != null && session.getEventQueue() != Pointer.NULL) {

            // Blocks for up to the session's timeout until the portable event is signalled; the
            // result selects one of the three branches below.
            int portableEventReturnValue = PortLibThreadAPI.portapi.GetWaitForPortableEvent(session.getEventQueue(), session.getEventQueueTimeout());

            if (log.isTraceEnabled()) {
                log.trace("portable event return value: " + portableEventReturnValue);
            }

            // 0: event signalled, -1: wait failed, 258: wait timed out
            if (portableEventReturnValue == 0) {
                // Drains the queued messages before waiting again. The inner loop exits on the
                // empty-queue code -109, on any unlisted result code, or once the queue flag goes
                // off.
                while (session.isEventQueueOn()) {

                    // need to give the buffersize back to the buffer.
                    if (bufferLength <= MAX_BUFFER_LENGTH) {
                        // A read overwrites bufferLength with the message size, so it is set back
                        // to the array's capacity before the next read. For example, a 120-byte
                        // message leaves 120, which is reset to 5000 so that a longer next message
                        // still fits.
                        bufferLength = buffer.length;
                    }

                    // New references carry the current capacities into the call and bring the
                    // message's type, status and lengths back out.
                    IntByReference bufferLengthRef = new IntByReference(bufferLength);
                    IntByReference messageKeyLengthRef = new IntByReference(messageKey.length);
                    IntByReference messageTypeRef = new IntByReference(0);
                    IntByReference messageStatusRef = new IntByReference(0);

                    messageReturnValue = DbcAPI.dbcapi.DbcGetMessageMx(session.getConnection(), messageTypeRef, messageStatusRef, messageKey,
                            messageKeyLengthRef, buffer, bufferLengthRef, true);

                    messageType = messageTypeRef.getValue();
                    messageStatus = messageStatusRef.getValue();
                    messageKeyLength = messageKeyLengthRef.getValue();
                    bufferLength = bufferLengthRef.getValue();

                    if (log.isTraceEnabled()) {
                        log.trace("message return value:" + messageReturnValue);
                    }

                    if (messageReturnValue == 0) {
                        if (log.isTraceEnabled()) {
                            log.trace("process messages now.");
                        }
                        // Only a 0 result reaches the subclass. The same arrays are refilled by
                        // the next read, so their contents hold only for the duration of this
                        // call.
                        processMessage(messageType, messageStatus, messageKey, messageKeyLength, buffer, bufferLength);
                    } else if (messageReturnValue == -109) {
                        if (log.isTraceEnabled()) {
                            log.trace("error queue empty:" + messageReturnValue);
                        }
                        // Leaves the inner loop so that the outer loop waits on the portable event
                        // again.
                        break;
                    } else if (messageReturnValue == -4) {
                        // buffer too small: grow to the reported length and retry
                        bufferLength = bufferLengthRef.getValue();

                        if (log.isDebugEnabled()) {
                            log.debug("bufferlength:" + bufferLength);
                        }

                        // The new array has the length the native call reported, and continue
                        // retries the read with it. For example, a reported 8000 gives an
                        // 8000-byte buffer; because 8000 exceeds 5000, the reset above leaves that
                        // length in place.
                        buffer = new byte[bufferLength];

                        continue;

                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("DBCAPI error code: " + messageReturnValue);
                        }
                        // Any other result ends the draining only; the outer loop keeps waiting
                        // for the next event.
                        break;
                    }
                }
            } else if (portableEventReturnValue == DbcCodes.PORT_EVENT.WAIT_FAILED.code()) {
                if (log.isDebugEnabled()) {
                    log.debug("error on wait for event \n");
                }

                // A failed wait is reported to the listener as an error but does not end the loop,
                // so the next pass waits again.
                ConnectionEvent errorEvent = new DbcConnectionEvent(session.getEventSource(), StatusEnum.TYPE.ERROR, DbcCodes.PORT_EVENT.WAIT_FAILED);

                getConnectionListener().onError(errorEvent);

            } else if (portableEventReturnValue == 258) {
                // A timeout does nothing here except let the outer condition be checked again, so
                // a stopped queue takes effect within one timeout.
                if (log.isTraceEnabled()) {
                    log.trace("Received WAIT_TIMEOUT on portable event, continue waiting");
                }

            }
        }

        try {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException e) {
            // the virtual machine is already shutting down and runs the hook itself
        }

        if (log.isDebugEnabled()) {
            log.debug("Finishing thread run for ... " + eventThread.getName());
        }
    }

    /**
     * <p>
     * Each call to get status of the connection returns a new ResourceStatus instance with
     * the latest information from the underlying resource.
     * </p>
     * 
     * @param session
     * @return ResourceStatus or null if no Status available
     */
    protected ResourceStatus getStatus(DbcSession session) {

        ConnectionStatusStructure status = new ConnectionStatusStructure();
        ResourceStatus resourceStatus = null;

        // A null session or a cleared connection skips the native status call, and null is
        // returned.
        if (session != null && session.getConnection() != Pointer.NULL) {

            // The native call fills the newly created structure, which is then wrapped, so each
            // call gives an independent snapshot.
            DbcAPI.dbcapi.DbcGetStatus(session.getConnection(), status);
            resourceStatus = new DbcResourceStatus(status);
        }

        return resourceStatus;
    }

    /**
     * Closes the session and the related connection
     * 
     * @param session
     *            the session to use
     */
    protected void closeConnectionForSession(DbcSession session) {
        // This form always sends the disconnected event, using the session's own source.
        closeConnectionForSession(session, true, session.getEventSource());
    }

    /**
     * Closes the connection of the session and resets its connection, event
     * queue and connected state.
     * 
     * @param session
     *            the session to use
     * @param sendDisconnected
     *            whether to send the disconnected event
     * @param eventSource
     *            the source of the sent events
     */
    protected void closeConnectionForSession(DbcSession session, boolean sendDisconnected, String eventSource) {
        // The close result decides whether the disconnected event is SUCCESS or carries the mapped
        // error code; with sendDisconnected false, no event is sent either way.
        int isConnectionClose = DbcAPI.dbcapi.DbcCloseConnection(session.getConnection());

        if (isConnectionClose == 0) {

            if (sendDisconnected) {
                ConnectionEvent disconnectedEvent = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
                getConnectionListener().onDisconnected(disconnectedEvent);
            }

            if (log.isDebugEnabled()) {
                log.debug("ServerConnection to server closed with " + isConnectionClose + " code for user ID " + session.getConnectionSettings().getUsername());
            }

        } else { // send error code
            if (sendDisconnected) {
                ConnectionEvent disconnectedEvent = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(isConnectionClose));

                getConnectionListener().onDisconnected(disconnectedEvent);
            }
        }

        // The session is reset whatever the close result. The queue is reset before its pointer is
        // dropped, and the cleared pointer also ends the outer loop of startEventForSession.
        session.setConnection(Pointer.NULL);
        PortLibThreadAPI.portapi.GetResetPortableEvent(session.getEventQueue());
        session.setEventQueue(Pointer.NULL);
        session.setConnected(false);
    }

    /**
     * Notify connect.
     * 
     * @param session
     *            the session
     * @param iStatus
     *            the status
     * @param szKey
     *            the sz key
     * @param nKeyLength
     *            the n key length
     * @param buffer
     *            the buffer
     * @param bufferLength
     *            the buffer length
     */
    protected void processDbcNotifyConnectMessage(DbcSession session, int iStatus, String szKey, int nKeyLength, byte[] buffer, int bufferLength) {
        if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_CONNECT for :" + szKey);
        }

        if (log.isDebugEnabled()) {
            log.debug("message status: " + iStatus);
        }

        if (log.isDebugEnabled()) {
            log.debug("message key: " + szKey);
        }

        if (log.isDebugEnabled()) {
            log.debug("message key length: " + nKeyLength);
        }

        // With status 0, onConnected is sent only when the session was not yet marked connected,
        // so repeated connect notices do not produce duplicate events.
        if (iStatus == 0) {
            if (log.isDebugEnabled()) {
                log.debug("ServerConnection to server established");
            }
            if (session.isConnected() == false) {
                session.setConnected(true);

                // bufferLength limits the conversion to the bytes the message carried, and the
                // resulting text is passed on as the host.
                String host = DbcUtil.convertBufferToString(buffer, bufferLength);

                ConnectionEvent connectedEvent = new DbcConnectionEvent(session.getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, host);
                getConnectionListener().onConnected(connectedEvent);
            }

        } else {
            if (log.isDebugEnabled()) {
                log.debug("ServerConnection to server failed");
            }

            ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" + iStatus, iStatus);

            ConnectionEvent connectedEvent = new DbcConnectionEvent(session.getEventSource(), DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);

            getConnectionListener().onError(connectedEvent);

            // Reads the setting afresh instead of using MANUAL_DISCONNECT. The queue stops only in
            // automatic mode when shouldReconnect rules out a retry: status -5 stops it, while
            // status -1 leaves it running.
            if (!ResourceConfig.getInstance().getBoolean("jstandard.DBC.manualConnect") && !shouldReconnect(iStatus)) {
                session.stopEventQueue();
            }
        }
    }

    /**
     * Should reconnect for certain codes
     * 
     * @param iStatus
     *            the status code
     * @return whether to reconnect or not
     */
    protected boolean shouldReconnect(int iStatus) {
        // Returns false for exactly these seven codes and true for every other value, including 0.
        if (iStatus == -5 || iStatus == -7
                || iStatus == -11 || iStatus == -100
                || iStatus == -103 || iStatus == -12
                || iStatus == -13) {
            return false;
        }
        return true;

    }

    /**
     * Disconnect.
     * 
     * @param session
     *            the session
     * @param iStatus
     *            the status
     * @param szKey
     *            the sz key
     * @param manualDisconnect
     *            whether manual connect mode is on
     */
    protected void processDbcNotifyDisconnectMessage(DbcSession session, int iStatus, String szKey, boolean manualDisconnect) {
        if (log.isDebugEnabled()) {
            log.debug("ServerConnection to server lost ....... [status=]:" + iStatus);
        }
        if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_DISCONNECT for :" + szKey);
        }

        if (log.isDebugEnabled()) {
            log.debug("message key: " + szKey);
        }

        ConnectionEvent disconnectingEvent = null;

        // onDisconnecting is sent in every case, with SUCCESS for status 0 and otherwise the
        // mapped error code.
        if (iStatus == 0) {
            disconnectingEvent = new DbcConnectionEvent(session.getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
        } else {
            disconnectingEvent = new DbcConnectionEvent(session.getEventSource(), StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus));
        }
        getConnectionListener().onDisconnecting(disconnectingEvent);

        // send the disconnect message and reset the connection status but keep
        // the event queue on.
        if (!manualDisconnect && shouldReconnect(iStatus)) {
            if (log.isDebugEnabled()) {
                log.debug("send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: " + szKey);
            }
            ConnectionEvent disconnectedEvent = new DbcConnectionEvent(session.getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);

            getConnectionListener().onDisconnected(disconnectedEvent);

            if (session.isConnected()) {
                session.setConnected(false);
            }
        } else {
            session.stopEventQueue();
        }
    }

    /**
     * need to send message if attempt to connect failed
     * 
     * @param session
     *            the dbc session
     * @param iStatus
     *            the status
     * @param szKey
     *            the sz key
     */
    protected void processDbcNotifyTryingMessage(DbcSession session, int iStatus, String szKey) {
        if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_TRYING for :" + szKey);
        }
        if (log.isDebugEnabled()) {
            log.debug("message status: " + iStatus);
        }
        if (log.isDebugEnabled()) {
            log.debug("message key: " + szKey);
        }

        // Status 0 produces only a connecting event. Any other status produces only an error
        // event, and the status is kept as the exception's code.
        if (iStatus == 0) {
            if (log.isDebugEnabled()) {
                log.debug("Trying to Connect to server ");
            }
            ConnectionEvent event = new DbcConnectionEvent(session.getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find(iStatus));

            getConnectionListener().onConnecting(event);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("ServerConnection to server failed");
            }

            ConnectionException connectionException = new ConnectionException("Trying to connect to server with error status:" + iStatus, iStatus);

            ConnectionEvent connectedEvent = new DbcConnectionEvent(session.getEventSource(), DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
            getConnectionListener().onError(connectedEvent);
        }
    }
}
