/*
 * Requests historical tick, tick-CID and intraday bar data through the native DBC API over JNA,
 * and hands the replies to listeners. request() files the listener and the request under the
 * request's turnaround key, either in this manager's maps or in the international manager's maps,
 * and then issues a native bar or tick request. connect() opens the session and starts a thread
 * whose run() drives the session event loop, and processMessage() handles each notification that
 * loop receives. For tick-server responses it reads the header, slices fixed-size records out of
 * the buffer, builds bean objects, calls the listener found by turnaround, and drops the map
 * entries once the last chunk arrives; a more-data flag makes it issue the request again with the
 * server's end date. connect must come first: until then the session is null and request() answers
 * NOTCONNECTED.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.responseoption.DbcBasePriceMetaDataResponseOption;
import com.caltarex.jstandard.beans.responseoption.DbcLastTickMetaDataResponseOption;
import com.caltarex.jstandard.beans.responseoption.DbcPriceAdjustMetaDataResponseOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultQuoteTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultQuoteTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecordCIDInfo;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCIDInfo;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.TickBarStructure;
import com.caltarex.jstandard.jna.structures.TickRecordCIDStructure;
import com.caltarex.jstandard.jna.structures.TickRecordStructure;
import com.caltarex.jstandard.jna.structures.TickServerResponseMxStructure;
import com.caltarex.jstandard.jna.structures.TickTradeCIDInfoStructure;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runnable so that the thread built in connect can run the session event loop; notifications from
 * that loop arrive in processMessage on that thread, while request is called from caller threads.
 */
class DbcTickHistoryManager extends DbcResourceManager
        implements TickHistoryManager, Runnable {

    private static final Log log = LogFactory.getLog(DbcTickHistoryManager.class);

    /**
     * Source string set on the symbol, tick and completion events built here, and handed to
     * connectForSession; connection events take their source from the session instead.
     */
    protected static String EVENT_SOURCE = "DbcTickHistoryManager";
    
    /**
     * Key under which this manager is registered in multiConnections and the event source given to
     * its DbcSession; connect and error notifications and closeConnections all refer back to this
     * key.
     */
    protected String myEventId = "DbcTickHistoryManager";
    
    /**
     * Name given to the event-loop thread that connect creates.
     */
    private static String THREAD_NAME = "DbcTickHistoryManagerThread";
    /**
     * Handed to connectForSession by the public connect; what the value selects is decided by the
     * base class.
     */
    private static int SERVER_TO_CONNECT = 2;
    /**
     * Replaced on every connect and passed to startEventForSession in run, so it must be assigned
     * before the thread starts.
     */
    protected Thread dbcHistoryTickManagerThread;
    /**
     * Null until connect runs; request and the disconnect handling read it, and request treats
     * null like a dropped connection.
     */
    protected DbcSession session;

    // for us to maintain list of requests
    protected Map<Long, HistoricalTickListener> requestListenerList;
    /**
     * Shares its keys with requestListenerList: request puts into both, and each completion path
     * removes from both, so a key is either in both maps or in neither. processMessage reads the
     * stored request back when the server says more data follows.
     */
    protected Map<Long, HistoricalTickRequest> requestList;
    /**
     * Built only when internationalEnabled is true and null otherwise, and null in the international
     * manager itself; every use below is guarded by that flag and that null.
     */
    private DbcInternationalTickHistoryManager internationalTickHistoryManager;
    /**
     * Host text taken from the buffer of a successful connect notification; it is set back to null
     * when a disconnect leads into auto-reconnect.
     */
    private String connectedHost;
    /**
     * Read from configuration once per instance, with true as the default passed in; it decides
     * whether a second manager exists and whether international symbols are routed to it.
     */
    private boolean internationalEnabled = ResourceConfig.getInstance().getBoolean("jstandard.DBC.InternationalTickHistory.enable", true);
    
    /**
     * Groups this manager and the international one under their event ids; connect results,
     * errors, clearing of request lists and stopping of the event queue all go through it.
     */
    protected MultiTickHistoryConnections multiConnections;

    /**
     * Uses concurrent maps because request writes to them on caller threads while processMessage
     * reads and removes entries on the event thread.
     */
    protected DbcTickHistoryManager() {
        this(new ConcurrentHashMap<Long, HistoricalTickListener>(),
                new ConcurrentHashMap<Long, HistoricalTickRequest>());
        // Set after the delegating constructor, which stores only the maps; this manager registers
        // first, then the international one if it is enabled.
        multiConnections = new MultiTickHistoryConnections();
        multiConnections.add(myEventId, this);
        if (internationalEnabled) {
            // The international manager gets its own pair of maps but shares this multiConnections
            // instance, so both are driven by the same connection listener.
            this.internationalTickHistoryManager = new DbcInternationalTickHistoryManager(new ConcurrentHashMap<Long, HistoricalTickListener>(),
                    new ConcurrentHashMap<Long, HistoricalTickRequest>(), multiConnections);
            multiConnections.add(internationalTickHistoryManager.myEventId, internationalTickHistoryManager);
        }
    }

    /**
     * Stores only the two maps; multiConnections, session and the thread stay null, so a caller of
     * this constructor must set them up before connect or request.
     */
    protected DbcTickHistoryManager(
            Map<Long, HistoricalTickListener> requestListenerList,
            Map<Long, HistoricalTickRequest> requestList) {

        this.requestListenerList = requestListenerList;
        this.requestList = requestList;
    }

    /**
     * Fails fast with a NOTCONNECTED error when there is no live session or no symbol. Otherwise
     * it picks a connection and maps by symbol, registers the listener and request, sends an
     * intraday bar request or a tick request, and always reports onRequested. processMessage also
     * calls it to continue a chunked reply.
     */
    public void request(String symbol, HistoricalTickListener historicalTickListener,
            HistoricalTickRequest tickRequest) {
        // The turnaround is the key tying replies to this call; on the connected path it is
        // unboxed into a NativeLong and used as a concurrent-map key, so it must be non-null
        // there.
        Long turnAround = tickRequest.getTurnAround();
        // Only this manager's session is checked, even for symbols later routed to the
        // international manager. A null or empty symbol is also reported with the NOTCONNECTED
        // code, and the listener gets onRequested followed by onError.
        if (session == null || !session.isConnected() || symbol == null || symbol.length() <= 0) {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, symbol, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            historicalTickListener.onRequested(symbolEvent);
            historicalTickListener.onError(symbolEvent);
        } else {
            // Stays 0 when the request carries no server turnaround; after a partial reply
            // processMessage stores the server's nonzero value on the request, so the next call
            // sends that value instead.
            Long serverTurnAround = 0L;
            if (tickRequest.getServerTurnAround() != null) {
                serverTurnAround = tickRequest.getServerTurnAround();
            }

            
            Pointer connectionToUse = Pointer.NULL;
            
            //check if requested symbol is an international symbol
            Map<Long,HistoricalTickListener> requestListenerListToUse = null;
            Map<Long,HistoricalTickRequest> requestListToUse = null;
            // A result of 0 from DbcIsInternationalSymbol is taken to mean international. That
            // routing happens only when the feature is enabled and this manager has an international
            // one; otherwise every symbol uses this manager's own connection, as the international
            // manager's continued parts do.
            if (internationalEnabled && internationalTickHistoryManager != null && DbcAPI.dbcapi.DbcIsInternationalSymbol(symbol) == 0) {
                if (log.isDebugEnabled()) {
                    log.debug("Requested symbol is international: " + symbol);
                }
                connectionToUse = this.internationalTickHistoryManager.session.getConnection();
                requestListenerListToUse = this.internationalTickHistoryManager.requestListenerList;
                requestListToUse = this.internationalTickHistoryManager.requestList;
            }
            else {
                // Domestic symbols use this manager's connection and maps, so their replies come
                // back through this processMessage.
                connectionToUse = this.session.getConnection();
                requestListenerListToUse = this.requestListenerList;
                requestListToUse = this.requestList;
            }
            if (log.isDebugEnabled()) {
                log.debug("Key: " + turnAround + ":symbol:" + symbol + ":options:"
                        + tickRequest);
            }
            // Registered before the native call so that a reply handled on the event thread can
            // find the listener. A second request with the same turnaround replaces the earlier
            // listener and request.
            requestListenerListToUse.put(turnAround, historicalTickListener);
            requestListToUse.put(turnAround, tickRequest);

            int requestCode = 0;
            String optionsString = null;
            // INTRADAY sends a bar request that also carries the bar length; any other period
            // sends a tick request. In both cases the options string is built from the options and
            // the bar count, and the dates are turned into integers by DbcUtil.
            if (tickRequest.getPeriod().equals(HistoricalTickRequest.PERIOD.INTRADAY)) {
                optionsString = DbcUtil.convertToIntradayHistType(tickRequest.getOptions(), tickRequest.getBarCount());
                requestCode = DbcAPI.dbcapi.DbcRequestBarDataMx(
                        connectionToUse,
                        symbol,
                        DbcUtil.convertDateToInteger(tickRequest.getBeginDate()),
                        DbcUtil.convertDateToInteger(tickRequest.getEndDate()),
                        tickRequest.getIntradayBarLength(),
                        optionsString,
                        new NativeLong(turnAround),
                        serverTurnAround);
            } else {
                optionsString = DbcUtil.convertToTickHistType(tickRequest.getOptions(), tickRequest.getBarCount());
                requestCode = DbcAPI.dbcapi.DbcRequestTicDataMx(
                        connectionToUse,
                        symbol,
                        DbcUtil.convertDateToInteger(tickRequest.getBeginDate()),
                        DbcUtil.convertDateToInteger(tickRequest.getEndDate()),
                        optionsString,
                        new NativeLong(turnAround),
                        serverTurnAround);
            }

            // The return code is mapped through find and carried in the event. A rejected call
            // sends nothing, so its listener and request are removed again and onError follows.
            if (requestCode != 0) {
                requestListenerListToUse.remove(turnAround);
                requestListToUse.remove(turnAround);
            }
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, requestCode == 0 ? StatusEnum.TYPE.SUCCESS
                    : StatusEnum.TYPE.ERROR, symbol, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
            historicalTickListener.onRequested(symbolEvent);
            if (requestCode != 0) {
                historicalTickListener.onError(symbolEvent);
            }

            if (log.isDebugEnabled()) {
                log.debug("After subscribing to HistoricalBarListener(" + historicalTickListener.getClass().getSimpleName() + "), "
                        + "Symbol(" + symbol + ")"
                        + ", and Options(" + optionsString + ") requestListenerList:" + requestListenerListToUse);
            }
        }
    }

    /**
     * Hands the listener to multiConnections, then connects this manager and, when enabled, the
     * international manager with the same settings and listener, in that order.
     */
    @Override
    public void connect(ConnectionSettings connectionSettings,
            ConnectionListener connectionListener) throws ResourceManagerException {
        multiConnections.setConnectionListener(connectionListener);
        if (log.isDebugEnabled()) {
            log.debug("connecting to tick server");
        }
        connect(myEventId,THREAD_NAME,SERVER_TO_CONNECT, connectionSettings, connectionListener);
        if (internationalEnabled) {
            if (log.isDebugEnabled()) {
                log.debug("connecting to international tick server");
            }
            internationalTickHistoryManager.connect(connectionSettings, connectionListener);
        }
    }
    
    /**
     * Order matters: the base connect stores the settings that getConnectionSettings returns, the
     * session is built from them, and the thread is created but started only after
     * connectForSession, so run sees a prepared session.
     */
    protected void connect(String eventSource, String threadName, int serverToConnect, ConnectionSettings connectionSettings,
            ConnectionListener connectionListener) throws ResourceManagerException {
        super.connect(connectionSettings, connectionListener);
        session = new DbcSession(getConnectionSettings(), eventSource);
        dbcHistoryTickManagerThread = new Thread(this,threadName);
        super.connectForSession(session,serverToConnect,EVENT_SOURCE);
        dbcHistoryTickManagerThread.start();
    }


    /**
     * A manual disconnect with status 0 and no key: listeners get a SUCCESS disconnecting event,
     * and the event queue is stopped rather than kept for reconnection.
     */
    public void disconnect() {
        if (log.isDebugEnabled()) {
            log.debug("disconnecting");
        }

        disconnect(0,null,true);
    }

    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        
    }
    
    /**
     * Shared by manual disconnects and disconnect notifications. It clears the pending requests,
     * sends onDisconnecting, and then either prepares for auto-reconnect or stops the event queue.
     */
    protected void disconnect(int disconnectingStatus, String szKey, boolean manualDisconnect) {
        if (log.isDebugEnabled()) {
            log.debug("ServerConnection to server lost ....... [status=]:" + disconnectingStatus);
        }

        if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_DISCONNECT for :" + szKey);
        }
        
        if (log.isDebugEnabled()) {
            log.debug("message key: " + szKey);
        }
            
        // Pending requests are dropped before listeners hear of the disconnect, so replies that
        // arrive later find no listener and are discarded.
        multiConnections.clearRequestLists();

        ConnectionEvent disconnectingEvent = null;
        // Status 0 produces a SUCCESS event; any other status is mapped through find to an ERROR
        // code.
        if (disconnectingStatus == 0) {
            disconnectingEvent = new DbcConnectionEvent(session.getEventSource(),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
        } else {
            disconnectingEvent = new DbcConnectionEvent(session.getEventSource(),
                    StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(disconnectingStatus));
        }
        getConnectionListener().onDisconnecting(disconnectingEvent);
        // Only a disconnect that is not manual, and whose status the base class accepts for
        // reconnecting, keeps the event queue alive.
        if (!manualDisconnect && super.shouldReconnect(disconnectingStatus)) {  // reconnect based on the connection status flags
            if (log.isDebugEnabled()) {
                log.debug("send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: " + szKey);
            }
            ConnectionEvent disconnectedEvent = new DbcConnectionEvent(session.getEventSource(),
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
            // In auto-reconnect mode onDisconnected is sent at once with SUCCESS, and the host and
            // stored errors are cleared so the next connect notification starts fresh.
            getConnectionListener().onDisconnected(disconnectedEvent);
            setConnectedHost(null);

            multiConnections.clearErrorsMap();
            
            // With the session marked disconnected, request answers NOTCONNECTED until the
            // connection is back.
            session.setConnected(false);
        } else {
            // Manual disconnects, and statuses the base class will not reconnect on, stop the
            // event queue instead.
            multiConnections.stopEventQueue();
        }
    }

    /**
     * Empties the request map; a null or already empty map is left alone.
     */
    protected void clearRequestList() {
        if (requestList != null && !requestList.isEmpty()) {
            requestList.clear();
        }
    }

    /**
     * Same for the listener map; together with clearRequestList it keeps the two maps in step.
     */
    protected void clearRequestListenerList() {
        if (requestListenerList != null && !requestListenerList.isEmpty()) {
            requestListenerList.clear();
        }
    }

    /**
     * Delegates to the base class with this manager's session, which is null before connect.
     */
    public ResourceStatus getStatus() {
        return super.getStatus(session);
    }
    
    /**
     * Body of the event-loop thread. Whether the loop ends normally or by an exception, the
     * finally block closes the connections registered under myEventId, but only if the session is
     * still connected and has an event queue.
     */
    public void run() {
        try {
            super.startEventForSession(dbcHistoryTickManagerThread, session);
            
        } finally {
            // close the connection if it is connected.
            if (session.isConnected() && session.getEventQueue() != Pointer.NULL) {
                multiConnections.closeConnections(myEventId,true);
            }
        }
    }

    /**
     * Dispatches on the notification type. Types 0, 1 and 86 drive connection state, 41 is only
     * logged, and 82 and 83 carry tick-server data in the buffer: a response header followed by a
     * declared number of fixed-size records.
     */
    @Override
    protected void processMessage(int messageType, int messageStatus,
            byte[] messageKey, int messageKeyLength, byte[] buffer,
            int bufferLength) {
        // Arrays.toString renders the key bytes as a bracketed list of numbers; it is used only
        // for logging and for passing to the disconnect and trying handlers.
        String szKey = Arrays.toString(messageKey);

        String symbol = null;
        boolean messageCompleted = false;
        boolean moreData = false;
        Long messageTurnaroundKey =null;
        if (log.isDebugEnabled()) {
            log.debug("Start processing message for the message type:" + messageType);
        }
        if (log.isDebugEnabled()) {
            log.debug("buffer length: " + bufferLength);
        }
        try {
            switch (messageType) {
                // Retry notifications change no state.
                case 41:    // retry notification
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
                    }
                    break;
                case 0:     // connect notification
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_CONNECT for :" + szKey);
                    }

                    // MANUAL_DISCONNECT comes from the base class; a status the base class will
                    // not reconnect on is treated as manual as well, and that flag goes to
                    // multiConnections along with the result.
                    boolean manualReconnect = MANUAL_DISCONNECT;
                    if (!manualReconnect && !super.shouldReconnect(messageStatus)) {  // reconnect based on the connection status flags
                        manualReconnect = true;
                    }
                    
                    // Status 0 means success and the buffer holds the host name; any other status
                    // is reported as an error under this manager's event id.
                    if (messageStatus == 0) {
                        String host = DbcUtil.convertBufferToString(buffer, bufferLength);
                        setConnectedHost(host);                         

                        multiConnections.connect(myEventId, manualReconnect);

                    } else {
                        multiConnections.error(myEventId, messageStatus, manualReconnect);
                    }
                    break;

                case 1:     // disconnect notification
                    // The base class's MANUAL_DISCONNECT flag decides between auto-reconnect and
                    // stopping the queue in disconnect.
                    disconnect(messageStatus,szKey, MANUAL_DISCONNECT);
                    break;

                case 86:    // trying notification
                    super.processDbcNotifyTryingMessage(session, messageStatus, szKey);
                    break;

                // Both response types share the parsing below.
                case 82:    // tick server responses
                case 83:

                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_TIC_CIDRESPONSE_MX for :" + szKey);
                    }
                    int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
                    // the first part of the buffer is the tickServerResponseMx
                    // structure itself.
                    if (!((bufferLength > 0) && (bufferLength >= tickResponseHeaderSize))) {
                        break;
                    }

                    // The header is decoded from a copy of the first SIZE bytes; the records begin
                    // right after it.
                    TickServerResponseMxStructure tickResponseHeader =
                            new TickServerResponseMxStructure(
                            com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, 0, TickServerResponseMxStructure.SIZE));

                    messageTurnaroundKey = new Long(tickResponseHeader.m_pTurnaround);
                    symbol = DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szSymbol);
                    // Bit 0x10000000 marks the last chunk and bit 0x20000000 marks that more
                    // follows. The second check runs later and wins, so flags 0x30000002 give
                    // messageCompleted false and moreData true, with data type 2.
                    if ((( tickResponseHeader.m_iFlags & 0xF0000000) & 0x10000000) > 0) {
                        // last data in the set
                        messageCompleted = true;
                    }
                    if ((( tickResponseHeader.m_iFlags & 0xF0000000) & 0x20000000) > 0) {
                        // more to come
                        messageCompleted = false;
                        moreData = true;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("DM - TickServerResponseMxStructure:" + tickResponseHeader);
                    }
                    // The low byte picks the record layout; for example, flags 0x10000004 give
                    // type 4, CID records, in a final chunk.
                    int dataType =  (tickResponseHeader.m_iFlags & 0xFF);
                    switch(dataType) {
                        // Plain tick records take 40 bytes each.
                        case 2:    //Tic Data - tick server response processing
                            List<HistoricalTickRecord> records = new ArrayList<HistoricalTickRecord>();

                            if (log.isDebugEnabled()) {
                                log.debug("The data response is of type TickRecordStructure.");
                            }
                            // The count declared in the header is cut down to what the buffer can
                            // actually hold; see boundedRecordCount.
                            int tickRecordCount = boundedRecordCount(tickResponseHeader.m_iCount, buffer, bufferLength,
                                    tickResponseHeaderSize, 40);
                            for(int recordNo=0;recordNo< tickRecordCount; recordNo++) {
                                // Record n starts at header size + n*40, so record 0 follows the
                                // header directly and record 1 starts 40 bytes later.
                                int from = tickResponseHeaderSize + (recordNo * 40);
                                int to = from + 40;
                                TickRecordStructure recordStructure = new TickRecordStructure(
                                        com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, from, to));
                                // Bit 0 of uFlags marks a trade; every other record is built as a
                                // quote.
                                if((recordStructure.uFlags & 1L) == 1L) {
                                    records.add(createTradeTickRecordFromStructure(symbol, recordStructure));
                                }
                                else {
                                    records.add(createQuoteTickRecordFromStructure(symbol, recordStructure));
                                }
                            }

                            if (log.isDebugEnabled()) {
                                log.debug( "HistoricalTickRecord list size: " + records.size());
                            }
                            
                            // Only this manager's map is searched. A missing listener, for example
                            // after a disconnect cleared the maps, means the parsed records are
                            // thrown away.
                            HistoricalTickListener historicalTickListener = this.requestListenerList.get(messageTurnaroundKey);
                            if (historicalTickListener != null) {
                                // Return code 0 delivers the records with the last-chunk flag; on
                                // the last chunk onComplete follows and both map entries are
                                // removed, so later chunks with that turnaround are ignored.
                                if (tickResponseHeader.m_iReturnCode == 0) {
                                    HistoricalTickEvent<HistoricalTickRecord> historicalTickEvent =
                                            new DbcHistoricalTickEvent<>(EVENT_SOURCE,
                                            StatusEnum.TYPE.SUCCESS, symbol,
                                            DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                                            records);
                                    historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                    historicalTickEvent.setTurnAround(messageTurnaroundKey);
                                    historicalTickEvent.setLastHistoricalTickList(messageCompleted);
                                    historicalTickListener.onTickRecordResponse(historicalTickEvent);

                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                                StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                                                DbcCodes.DBCAPI.SUCCESS));
                                        // this request is complete.
                                        this.requestListenerList.remove(messageTurnaroundKey);
                                        this.requestList.remove(messageTurnaroundKey);
                                    }
                                } else {
                                    // On a nonzero return code the parsed records are not
                                    // delivered; onError fires for every chunk, and completion and
                                    // removal happen only on the last chunk.
                                    historicalTickListener.onError(new DbcSymbolEvent (
                                            EVENT_SOURCE,
                                            StatusEnum.TYPE.ERROR, symbol,
                                            messageTurnaroundKey,
                                            DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                                StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                                                DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                        // this request is complete.
                                        this.requestListenerList.remove(messageTurnaroundKey);
                                        this.requestList.remove(messageTurnaroundKey);
                                    }
                                }
                            }
                        break;
                        // CID records take 96 bytes each.
                        case 4:    //Tic CID Data - tick CID server response processing
                            List<HistoricalTickRecordCID> cidRecords = new ArrayList<HistoricalTickRecordCID>();

                            if (log.isDebugEnabled()) {
                                log.debug("The data response is of type TickRecordCIDStructure. of size: " + tickResponseHeader.m_iCount);
                            }
                            int cidRecordCount = boundedRecordCount(tickResponseHeader.m_iCount, buffer, bufferLength,
                                    tickResponseHeaderSize, 96);
                            for(int recordNo=0;recordNo< cidRecordCount; recordNo++) {
                                int from = tickResponseHeaderSize + (recordNo * 96);
                                int to = from + 96;
                                TickRecordCIDStructure recordCIDStructure = new TickRecordCIDStructure(
                                        com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, from, to));
                                // The info bit is tested before the trade bit, so a record with
                                // both 0x40000 and bit 0 set is built as an info record.
                                if((recordCIDStructure.uFlags & 0x40000L) == 0x40000L) {
                                    cidRecords.add(createInfoTickRecordCIDFromStructure(symbol, recordCIDStructure));
                                }
                                else if((recordCIDStructure.uFlags & 1L) == 1L) {
                                    cidRecords.add(createTradeTickRecordCIDFromStructure(symbol, recordCIDStructure));
                                }
                                else {
                                    cidRecords.add(createQuoteTickRecordCIDFromStructure(symbol, recordCIDStructure));
                                }
                            }

                            // Same lookup, delivery and removal rules as the plain tick case, but
                            // the records go to onTickRecordCIDResponse.
                            historicalTickListener = this.requestListenerList.get(messageTurnaroundKey);
                            if (historicalTickListener != null) {
                                if (tickResponseHeader.m_iReturnCode == 0) {
                                    HistoricalTickEvent<HistoricalTickRecordCID> historicalTickEvent =
                                            new DbcHistoricalTickEvent<>(EVENT_SOURCE,
                                            StatusEnum.TYPE.SUCCESS, symbol,
                                            DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                                            cidRecords);
                                    historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                    historicalTickEvent.setTurnAround(messageTurnaroundKey);
                                    historicalTickEvent.setLastHistoricalTickList(messageCompleted);
                                    historicalTickListener.onTickRecordCIDResponse(historicalTickEvent);

                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                                StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                                                DbcCodes.DBCAPI.SUCCESS));
                                        // this request is complete.
                                        this.requestListenerList.remove(messageTurnaroundKey);
                                        this.requestList.remove(messageTurnaroundKey);
                                    }
                                } else {
                                    historicalTickListener.onError(new DbcSymbolEvent (
                                            EVENT_SOURCE,
                                            StatusEnum.TYPE.ERROR, symbol,
                                            messageTurnaroundKey,
                                            DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                                StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                                                    DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                        // this request is complete.
                                        this.requestListenerList.remove(messageTurnaroundKey);
                                        this.requestList.remove(messageTurnaroundKey);
                                    }
                                }
                            }
                            break;
                        // Intraday bars take 56 bytes each.
                        case 1:    //Intraday Data - tick server response processing
                            List<HistoricalBar> intradayBars = new ArrayList<HistoricalBar>();
                            if (log.isDebugEnabled()) {
                                log.debug("The data response is of type TickBarStructure of size: " + tickResponseHeader.m_iCount);
                            }

                            int barRecordCount = boundedRecordCount(tickResponseHeader.m_iCount, buffer, bufferLength,
                                    tickResponseHeaderSize, 56);
                            for(int recordNo=0;recordNo< barRecordCount; recordNo++) {
                                int from = tickResponseHeaderSize + (recordNo * 56);
                                int to = from + 56;
                                TickBarStructure tickBarStructure = new TickBarStructure(
                                        com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, from, to));

                                if (log.isDebugEnabled()) {
                                    log.debug("TickBarStructure #:" + (recordNo + 1) +"value : " + tickBarStructure);
                                }

                                // The header's options string is trimmed and passed to every bar
                                // in the chunk, so each bar parses the same partial-tick,
                                // base-price and price-adjust data from it.
                                intradayBars.add(createIntradayHistoricalBarFromStructure(symbol, tickBarStructure,
                                        DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szOptions,true)));
                            }

                            if (log.isDebugEnabled()) {
                                log.debug("For symbol :" + symbol + ": HistoricalBar list size: " + intradayBars.size());
                            }

                            historicalTickListener = this.requestListenerList.get(messageTurnaroundKey);
                            if (historicalTickListener != null) {
                                if (tickResponseHeader.m_iReturnCode == 0) {
                                    HistoricalTickEvent<HistoricalBar> historicalTickEvent =
                                            new DbcHistoricalTickEvent<>(EVENT_SOURCE,
                                            StatusEnum.TYPE.SUCCESS, symbol,
                                            DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode),
                                            intradayBars);
                                    historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                    historicalTickEvent.setTurnAround(messageTurnaroundKey);
                                    historicalTickEvent.setLastHistoricalTickList(messageCompleted);
                                    historicalTickListener.onIntradayResponse(historicalTickEvent);

                                    // On success the completion event carries the code mapped from
                                    // the return code, and the entries are removed as in the tick
                                    // cases.
                                    if(messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                                StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
                                                DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode)));
                                        // this request is complete.
                                        this.requestListenerList.remove(messageTurnaroundKey);
                                        this.requestList.remove(messageTurnaroundKey);
                                    }
                                } else {
                                    historicalTickListener.onError(new DbcSymbolEvent (
                                                    EVENT_SOURCE,
                                                    StatusEnum.TYPE.ERROR, symbol,
                                                    messageTurnaroundKey,
                                                    DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                                StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                                                DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                        // this request is complete.
                                        this.requestListenerList.remove(messageTurnaroundKey);
                                        this.requestList.remove(messageTurnaroundKey);
                                    }
                                }
                            }

                            break;
                        // An unknown data type is an error coded from the data type itself;
                        // completion and removal happen at once, without waiting for the
                        // last-chunk flag, so no continuation follows.
                        default:
                            historicalTickListener = this.requestListenerList.get(messageTurnaroundKey);
                            if (historicalTickListener != null) {
                                historicalTickListener.onError(new DbcSymbolEvent (
                                    EVENT_SOURCE,
                                    StatusEnum.TYPE.ERROR, symbol,
                                    messageTurnaroundKey,
                                    DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dataType)));
                                historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
                                        StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
                                           DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                // this request is complete.
                                this.requestListenerList.remove(messageTurnaroundKey);
                                this.requestList.remove(messageTurnaroundKey);
                           }
                        break;
                    } // switch (dataType
                    
                    // Continuation: the stored request is reused with the server's end time, and
                    // request runs again under the same turnaround, which puts the entries back
                    // and fires onRequested again. Because moreData forces messageCompleted false,
                    // the entries are still present here unless the default branch removed them.
                    if(moreData) {
                        HistoricalTickListener historicalTickListener =
                                this.requestListenerList.get(messageTurnaroundKey);
                        HistoricalTickRequest historicalTickRequest =
                                this.requestList.get(messageTurnaroundKey);

                        // m_tEnd is taken as seconds and scaled to milliseconds, so 1000 becomes a
                        // Date 1,000,000 ms after the epoch.
                        long endDateMilliseconds = tickResponseHeader.m_tEnd * 1000L;
                        Date endDate = new Date(endDateMilliseconds);
                        if (historicalTickListener != null && historicalTickRequest != null) {
                            // make another request with the new end date that the
                            //server sent to continue where it left off.
                            historicalTickRequest.setEndDate(endDate);
                            // A header server turnaround of 0 keeps the value the request already
                            // had.
                            if (tickResponseHeader.m_pServerTurnaround != 0) {
                                historicalTickRequest.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                            }
                            if (log.isDebugEnabled()) {
                                log.debug("Making recursive request with begin time: "
                                    + historicalTickRequest.getBeginDate() +
                                    " and end time: " + historicalTickRequest.getEndDate() +
                                    " as more data flag is on.");
                            }
                            // recursive - keep calling until no more data
                            request(symbol, historicalTickListener,
                                    historicalTickRequest);
                        }
                        moreData = false;
                    }

                    break;
                // Any other notification type is only logged as a warning.
                default:
                    if (log.isWarnEnabled()) {
                        log.warn("Unhandle message of type: " + messageType);
                    }
                break;

            } // switch(messageType)
        } finally {
            buffer = null;
        }
    }

    /**
     * Gives the number of whole records that fit between the header and the end of the data. The
     * limit is the smaller of bufferLength and the array length, capped by the declared count and
     * never below 0. With a 32-byte header, a 200-byte buffer and 40-byte records, 168/40 = 4, so
     * a declared count of 10 gives 4 and a declared count of 3 gives 3.
     */
    private static int boundedRecordCount(int declaredCount, byte[] buffer, int bufferLength,
            int headerSize, int recordSize) {
        int usableLength = Math.min(bufferLength, buffer == null ? 0 : buffer.length);
        int available = (usableLength - headerSize) / recordSize;
        return Math.max(0, Math.min(declaredCount, available));
    }

    /**
     * Builds a quote from a CID record: bid and ask exchange, price, size and qualifiers from the
     * quote view of the data, then the fields common to all CID records (time, flags, line id,
     * sequence series, sequence number and exchange time) and type QUOTE.
     */
    private HistoricalTickRecordCID<QuoteTickRecordCID>
            createQuoteTickRecordCIDFromStructure(String symbol,
            TickRecordCIDStructure recordCIDStructure) {
        HistoricalTickRecordCID<QuoteTickRecordCID> record =
                new DefaultHistoricalTickRecordCID<QuoteTickRecordCID>();
        QuoteTickRecordCID recordValue = new DefaultQuoteTickRecordCID();
        recordValue.setAskExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickQuoteCID.cAskExchange));
        recordValue.setAskPrice(recordCIDStructure.data.sTickQuoteCID.dAskPrice);
        recordValue.setAskSize(recordCIDStructure.data.sTickQuoteCID.iAskSize);
        recordValue.setBidExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickQuoteCID.cBidExchange));
        recordValue.setBidPrice(recordCIDStructure.data.sTickQuoteCID.dBidPrice);
        recordValue.setBidSize(recordCIDStructure.data.sTickQuoteCID.iBidSize);
        recordValue.setBidQualifiers(recordCIDStructure.data.sTickQuoteCID.bidqualifiers);
        recordValue.setBidVolumeQualifiers(recordCIDStructure.data.sTickQuoteCID.bidvolqualifiers);
        recordValue.setAskQualifiers(recordCIDStructure.data.sTickQuoteCID.askqualifiers);
        recordValue.setAskVolumeQualifiers(recordCIDStructure.data.sTickQuoteCID.askvolqualifiers);

        record.setSymbol(symbol);
        record.setTime(recordCIDStructure.getDate());
        record.setFlags(recordCIDStructure.uFlags);
        record.setLineId(recordCIDStructure.LineID);
        record.setSequenceSeries(recordCIDStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDStructure.SequenceNumber);
        record.setExchangeTime(recordCIDStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.QUOTE);
        record.setValue(recordValue);

        return record;
    }

    /**
     * Builds a trade from a CID record: exchange, price, volume, cumulative volume, VWAP and
     * qualifiers from the trade view, plus the common CID fields and type TRADE.
     */
    private HistoricalTickRecordCID<TradeTickRecordCID>
            createTradeTickRecordCIDFromStructure(String symbol,
            TickRecordCIDStructure recordCIDStructure) {
        HistoricalTickRecordCID<TradeTickRecordCID> record =
                new DefaultHistoricalTickRecordCID<TradeTickRecordCID>();
        TradeTickRecordCID recordValue = new DefaultTradeTickRecordCID();
        recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickTradeCID.cTradeExchange));
        recordValue.setPrice(recordCIDStructure.data.sTickTradeCID.dTradePrice);
        recordValue.setVolume(recordCIDStructure.data.sTickTradeCID.iTradeVolume);
        recordValue.setTotalVolume(recordCIDStructure.data.sTickTradeCID.uCumVolume);
        recordValue.setVolumeWeightedAveragePrice(recordCIDStructure.data.sTickTradeCID.dVWAP);
        recordValue.setQualifiers(recordCIDStructure.data.sTickTradeCID.qualifiers);
        recordValue.setVolumeQualifiers(recordCIDStructure.data.sTickTradeCID.volqualifiers);

        record.setSymbol(symbol);
        record.setTime(recordCIDStructure.getDate());
        record.setFlags(recordCIDStructure.uFlags);
        record.setLineId(recordCIDStructure.LineID);
        record.setSequenceSeries(recordCIDStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDStructure.SequenceNumber);
        record.setExchangeTime(recordCIDStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.TRADE);
        record.setValue(recordValue);

        if (log.isDebugEnabled()) {
            log.debug( "HistoricalTickRecordCID value : " + record);
        }
        return record;
    }

    /**
     * Builds an info record from the info view of the same data: exchange, previous sequence
     * number, price and volume, plus the common CID fields and type INFO.
     */
    private HistoricalTickRecordCID<TradeTickRecordCIDInfo>
            createInfoTickRecordCIDFromStructure(String symbol,
            TickRecordCIDStructure recordCIDInfoStructure) {
        HistoricalTickRecordCID<TradeTickRecordCIDInfo> record =
                new DefaultHistoricalTickRecordCID<TradeTickRecordCIDInfo>();
        DefaultTradeTickRecordCIDInfo recordValue = new DefaultTradeTickRecordCIDInfo();

        TickTradeCIDInfoStructure struct = recordCIDInfoStructure.data.sTickTradeCIDInfo;
        recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(struct.cTradeExchange));
        recordValue.setPrevSequenceNumber(struct.uPrevSeq);
        recordValue.setPrice(struct.dTradePrice);
        recordValue.setVolume(struct.iTradeVolume);

        record.setSymbol(symbol);
        record.setTime(recordCIDInfoStructure.getDate());
        record.setFlags(recordCIDInfoStructure.uFlags);
        record.setLineId(recordCIDInfoStructure.LineID);
        record.setSequenceSeries(recordCIDInfoStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDInfoStructure.SequenceNumber);
        record.setExchangeTime(recordCIDInfoStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.INFO);
        record.setValue(recordValue);

        if (log.isDebugEnabled()) {
            log.debug( "HistoricalTickRecordCIDInfo value : " + record);
        }
        return record;
    }

    /**
     * Builds one bar from the 56-byte structure, with close taken from dLast and volume converted
     * to Double. It then adds each piece of metadata that the options string yields: the partial
     * last tick, the base price and the price adjustment.
     */
    private HistoricalBar createIntradayHistoricalBarFromStructure(String symbol, TickBarStructure tickBarStructure,
            String optionsString) {
        IntradayHistoricalBar historicalBar = new IntradayHistoricalBar();

        historicalBar.setSymbol(symbol);
        historicalBar.setBarLength(tickBarStructure.iBarLength);

        historicalBar.setDate(tickBarStructure.getDate());

        historicalBar.setHigh(tickBarStructure.dHigh);
        historicalBar.setOpen(tickBarStructure.dOpen);
        historicalBar.setLow(tickBarStructure.dLow);
        historicalBar.setClose(tickBarStructure.dLast);
        historicalBar.setVolume(new Double(tickBarStructure.iVolume));

        // bar carries a partial last tick in the options string
        if((tickBarStructure.uFlags & 0x100L) == 0x100L) {
            PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick =
                    DbcUtil.parsePartialLastTickString(optionsString);
            if (partialLastTick != null) {
                partialLastTick.setSymbol(symbol);
                partialLastTick.setType(HistoricalTickRecord.TYPE.TRADE);
                partialLastTick.setValue(historicalBar);

                historicalBar.setPartialLastTick(partialLastTick);

                if (log.isDebugEnabled()) {
                    log.debug( "Partial last tick value received: " + partialLastTick);
                }
                historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.LASTTIC,
                        new DbcLastTickMetaDataResponseOption(partialLastTick));
            }
        }

        // Base price and price adjustment are parsed independently of the 0x100 flag, and each is
        // attached only when its parse returns non-null.
        Double basePrice = DbcUtil.parseBasePriceFromOptionsString(optionsString);
        if (basePrice != null) {
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.BASE_PRICE,
                    new DbcBasePriceMetaDataResponseOption(basePrice));
        }

        PriceVolumeAdjustmentRecord priceVolumeAdjustmentRecord =
                DbcUtil.parsePriceAdjustFromOptionsString(optionsString);

        if (priceVolumeAdjustmentRecord != null) {
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.PRICE_ADJUST,
                    new DbcPriceAdjustMetaDataResponseOption(priceVolumeAdjustmentRecord));
        }
        if (log.isDebugEnabled()) {
            log.debug( "IntradayHistoricalBar value : " + historicalBar);
        }

        return historicalBar;
    }

    /**
     * Plain tick records carry no line id, sequence or exchange time, so only the symbol, time,
     * type and trade fields (exchange, price, volume and cumulative volume) are set.
     */
    private HistoricalTickRecord<TradeTickRecord>
            createTradeTickRecordFromStructure(String symbol,
            TickRecordStructure recordStructure) {
        HistoricalTickRecord<TradeTickRecord> record =
                new DefaultHistoricalTickRecord<TradeTickRecord>();
        TradeTickRecord recordValue = new DefaultTradeTickRecord();
        recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sTrade.cTradeExchange));
        recordValue.setPrice(recordStructure.data.sTrade.dTradePrice);
        recordValue.setVolume(recordStructure.data.sTrade.iTradeVolume);
        recordValue.setTotalVolume(recordStructure.data.sTrade.uCumVolume);
        record.setSymbol(symbol);
        record.setTime(recordStructure.getDate());
        record.setType(HistoricalTickRecord.TYPE.TRADE);
        record.setValue(recordValue);

        return record;
    }

    /**
     * Builds a quote from the plain record's quote view: bid and ask exchange, price and size,
     * with no qualifiers.
     */
    private HistoricalTickRecord<QuoteTickRecord>
            createQuoteTickRecordFromStructure(String symbol,
            TickRecordStructure recordStructure) {
        HistoricalTickRecord<QuoteTickRecord> record =
                new DefaultHistoricalTickRecord<QuoteTickRecord>();
        QuoteTickRecord recordValue = new DefaultQuoteTickRecord();
        recordValue.setAskExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sQuote.cAskExchange));
        recordValue.setAskPrice(recordStructure.data.sQuote.dAskPrice);
        recordValue.setAskSize(recordStructure.data.sQuote.iAskSize);
        recordValue.setBidExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sQuote.cBidExchange));
        recordValue.setBidPrice(recordStructure.data.sQuote.dBidPrice);
        recordValue.setBidSize(recordStructure.data.sQuote.iBidSize);

        record.setSymbol(symbol);
        record.setTime(recordStructure.getDate());
        record.setType(HistoricalTickRecord.TYPE.QUOTE);
        record.setValue(recordValue);

        return record;
    }

    /**
     * @return the connectedHost
     */
    public String getConnectedHost() {
        // Host from the latest successful connect notification; null before the first connect and
        // after an auto-reconnect disconnect.
        return connectedHost;
    }

    /**
     * @param connectedHost the connectedHost to set
     */
    public void setConnectedHost(String connectedHost) {
        // Written on the event thread by the connect and disconnect handling.
        this.connectedHost = connectedHost;
    }
}
