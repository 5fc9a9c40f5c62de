/*
 * Requests historical bars for a symbol over a native connection and routes the asynchronous
 * replies back to the listener that asked for them. request sends the native call with the
 * request's turnaround value as its key and stores the listener under that same value. connect
 * opens the session and starts a thread whose run method hands the session to the base event loop,
 * which feeds processMessage. processMessage decodes a history response buffer as a fixed-size
 * header followed by fixed-size bar records, then its finally block sends either a response or an
 * error to the stored listener. A listener leaves the map once a reply carries the end-of-list
 * flag, when the native call refuses the request, or when a disconnect clears the map.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.ClientHistoryResponse6Structure;
import com.caltarex.jstandard.jna.structures.DailyBarRecordStructure;
import com.caltarex.jstandard.managers.HistoryManager;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This is an instance of the resource manager dedicated to retrieving
 * historical bar data from the server.
 * </p>
 * 
 * 
 */
class DbcHistoryManager extends DbcResourceManager implements HistoryManager, Runnable {

	private static final Log log = LogFactory.getLog(DbcHistoryManager.class);

	/**
	 * <p>
	 * This variable represents the EVENT_SOURCE that is used within the class.
	 * </p>
	 * 
	 */
	private static String EVENT_SOURCE = DbcHistoryManager.class.getSimpleName();

	/**
	 * <p>
	 * This variable represents the THREAD_NAME that is used within the class.
	 * </p>
	 * 
	 */
	private static String THREAD_NAME = DbcHistoryManager.class.getSimpleName() + "Thread";

	/**
	 * <p>
	 * This variable represents the SERVER_TO_CONNECT defined within the class.
	 * </p>
	 * 
	 */
	private static int SERVER_TO_CONNECT = 4;

	/**
	 * Created in connect and passed to the base event loop in run, which runs this object's run
	 * method.
	 */
	private Thread dbcHistoryManagerThread;

	private DbcSession session;

	/**
	 * Keys are request turnaround values. Entries are added by request and removed by message
	 * processing and disconnect, which may run on different threads, hence the concurrent map.
	 */
	private Map<Long, HistoricalBarListener> requestListenerList = new ConcurrentHashMap<Long, HistoricalBarListener>();

	protected DbcHistoryManager() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Initiates a request for the provided symbol and options.
	 * </p>
	 * 
	 */
	@Override
	public void request(String symbol, HistoricalBarListener historicalBarListener,
			HistoricalBarRequest historicalBarRequest) {
		Long key = historicalBarRequest.getTurnAround();
		if (session != null && session.isConnected()) {
			if (log.isDebugEnabled()) {
				log.debug("Key: " + key + ":symbol:" + symbol + ":request:" + historicalBarRequest);
			}
			// The listener is stored before the native call so that a reply arriving soon after
			// can find it. Two pending requests with the same turnaround value share one entry,
			// and the later listener replaces the earlier one.
			requestListenerList.put(key, historicalBarListener);
			String optionsString = DbcUtil
					.convertToBarHistType(historicalBarRequest.getOptions(),
							historicalBarRequest.getBarCount(), historicalBarRequest.getPeriod());
			// The native status code is mapped through find and reported through onRequested. The
			// bars themselves arrive later through processMessage; a refused call sends nothing, so
			// its listener is removed again and also gets onError.
			int requestStatus = DbcAPI.dbcapi
					.DbcRequestHistoricalBarData(session.getConnection(), symbol, DbcUtil
							.convertDateToNativeLong(historicalBarRequest.getBeginDate()),
							DbcUtil.convertDateToNativeLong(historicalBarRequest.getEndDate()),
							optionsString, new NativeLong(key));
			if (requestStatus != 0) {
				requestListenerList.remove(key);
			}
			DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, requestStatus == 0 ? StatusEnum.TYPE.SUCCESS
					: StatusEnum.TYPE.ERROR, symbol, historicalBarRequest.getTurnAround(),
					DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(requestStatus));
			historicalBarListener.onRequested(event);
			if (requestStatus != 0) {
				historicalBarListener.onError(event);
			}
			if (log.isDebugEnabled()) {
				log.debug("After requesting to HistoricalBarListener("
						+ historicalBarListener.getClass().getSimpleName() + "), Symbol("
						+ symbol + ") and Options(" + optionsString + "), requestListenerList:"
						+ requestListenerList);
			}
		} else {
			// Not connected: nothing is sent and no listener is stored, so the caller gets
			// onRequested and then onError, both with the not-connected code.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
					symbol, historicalBarRequest.getTurnAround(),
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			historicalBarListener.onRequested(symbolEvent);
			historicalBarListener.onError(symbolEvent);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Connects the session and starts the response thread.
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
		session = new DbcSession(getConnectionSettings(), EVENT_SOURCE);
		// The thread is created before connecting, since run passes it to the base event loop, but
		// it is started only after connectForSession returns.
		dbcHistoryManagerThread = new Thread(this, THREAD_NAME);
		super.connectForSession(session, SERVER_TO_CONNECT);
		dbcHistoryManagerThread.start();
	}

	/**
	 * This is a permanent thread that waits for the response queue to fire
	 * again.
	 */
	@Override
	public void run() {
		try {
			super.startEventForSession(dbcHistoryManagerThread, session);
		} finally {
			// After the event loop ends, the session is closed here only if it still reports
			// connected and has a non-null event queue; a session already torn down is left alone.
			if (session.isConnected() && session.getEventQueue() != Pointer.NULL) {
				super.closeConnectionForSession(session);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Disconnects the resource manager from the server.
	 * </p>
	 * 
	 */
	@Override
	public void disconnect() {
		// Treated as a manual disconnect with status 0 and no key.
		this.cleanUpAndDisconnect(0, null, true);
	}

	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		// Pending listeners are discarded before the base disconnect handling, so no outstanding
		// request can be matched by a later reply.
		clearRequestListenerList();
		super.processDbcNotifyDisconnectMessage(session, iStatus, szKey, manualDisconnect);
	}

	private void clearRequestListenerList() {
		if (!requestListenerList.isEmpty()) {
			requestListenerList.clear();
		}
	}

	/**
	 * <p>
	 * Returns the status of the session this manager is connected with.
	 * </p>
	 * 
	 */
	@Override
	public ResourceStatus getStatus() {
		return super.getStatus(session);
	}

	/**
	 * Processes the provided message type (int) regarding the provided message
	 * buffer.
	 */
	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey,
			int messageKeyLength, byte[] buffer, int bufferLength) {
		// szKey is the bracketed decimal listing of the key bytes from Arrays.toString. It is used
		// for logging and is passed to the base connect, disconnect and trying handlers.
		String szKey = Arrays.toString(messageKey);
		List<HistoricalBar> historicalBarList = new ArrayList<HistoricalBar>();
		boolean responseSuccessful = false;
		int returnCode = 0;
		// Stays at Integer.MIN_VALUE for every message type except a history response. For those
		// messages the finally block reaches a listener only if one was registered under that
		// value.
		Long messageTurnaroundKey = new Long(Integer.MIN_VALUE);
		boolean messageCompleted = false;
		String symbol = null;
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
			case 95: // DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE
				// Retrieve all historical data from the response
				// buffer.
				if (log.isDebugEnabled()) {
					log.debug("DM - DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE for :" + szKey);
				}
				// The first 324 bytes are decoded as the response header, which supplies the
				// turnaround key, return code, symbol, flags and record count used below.
				ClientHistoryResponse6Structure historyResponseHeader = new ClientHistoryResponse6Structure(
						com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, 0, 324));
				if (log.isDebugEnabled()) {
					log.debug("DM - ClientHistoryResponse6Structure:" + historyResponseHeader);
				}
				messageTurnaroundKey = new Long(historyResponseHeader.m_pTurnaround);
				returnCode = historyResponseHeader.m_iReturnCode;
				symbol = DbcUtil
						.getStringFromBytesAndTrim(historyResponseHeader.m_szSymbol, true);
				// flag marking the last part of the history response
				if ((historyResponseHeader.m_iFlags & 0x10000000L) > 0L) {
					log.trace("End of list received for history response, sending out complete event.");
					messageCompleted = true;
				}
				// Fills historicalBarList and returns true only for return code 0. The finally
				// block acts on the result.
				responseSuccessful = processHistoryResponseHeader(historyResponseHeader, buffer,
						symbol, historicalBarList);
				break;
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
			// Delivery sits in finally, so once the turnaround key has been read, a listener still
			// gets onError if decoding later throws. Success needs return code 0 and at least one
			// bar; a zero code with an empty page takes the error branch.
			if (responseSuccessful && historicalBarList != null && historicalBarList.size() > 0) {
				if (requestListenerList.containsKey(messageTurnaroundKey)) {
					HistoricalBarListener listener = requestListenerList.get(messageTurnaroundKey);
					if (listener != null) {
						DbcHistoricalBarEvent historicalBarEvent = new DbcHistoricalBarEvent(
								EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
								DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode),
								historicalBarList);
						historicalBarEvent.setTurnAround(messageTurnaroundKey);
						// Tells the listener whether this is the last page. On the last page
						// onComplete follows onResponse, and then the listener is removed.
						historicalBarEvent.setLastHistoricalBarList(messageCompleted);
						listener.onResponse(historicalBarEvent);
						if (messageCompleted) {
							listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
									StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey,
									DbcCodes.HIST_RESPONSE.SUCCESS));
							requestListenerList.remove(messageTurnaroundKey);
						}
					}
				}
			} else {
				// onError is sent for every failed part, but onComplete and removal happen only
				// when the end-of-list flag was set. An error without that flag leaves the
				// listener registered.
				if (requestListenerList.containsKey(messageTurnaroundKey)) {
					HistoricalBarListener listener = requestListenerList.get(messageTurnaroundKey);
					if (listener != null) {
						listener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR,
								symbol, messageTurnaroundKey, DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN
										.find(returnCode)));
						if (messageCompleted) {
							listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
									StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
									DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode)));
							requestListenerList.remove(messageTurnaroundKey);
						}
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("After processing size of the turnaround keys: "
						+ requestListenerList.keySet());
			}
			buffer = null;
		}
	}

	/**
	 * Converts the bar records of a response whose return code is 0 and returns true. Code -9 and
	 * any other code add nothing and return false.
	 */
	private boolean processHistoryResponseHeader(
			ClientHistoryResponse6Structure historyResponseHeader, byte[] buffer, String symbol,
			List<HistoricalBar> historicalBarList) {
		boolean processedSuccessfully = false;
		int returnType = historyResponseHeader.m_iReturnCode;
		switch (returnType) {
		case -9:
			processedSuccessfully = false;
			break;
		case 0:
			// read each bar record following the 324-byte header
			int iCount = historyResponseHeader.m_iCount;
			// Caps the header count at the whole 84-byte records that follow the 324-byte header.
			// Example: a 1000-byte buffer holds (1000 - 324) / 84 = 8 records with 4 bytes left
			// over, so a header count of 10 is cut to 8.
			int availableRecords = buffer.length > 324 ? (buffer.length - 324) / 84 : 0;
			if (iCount > availableRecords) {
				if (log.isWarnEnabled()) {
					log.warn("History response record count " + iCount
							+ " exceeds the records contained in the buffer: " + availableRecords);
				}
				iCount = availableRecords;
			}
			for (int messageNo = 0; messageNo < iCount; messageNo++) {
				// Record n spans bytes 324 + 84n up to 324 + 84(n+1). For example, record 2 covers
				// bytes 492 to 576.
				int buffStartNum = 324 + (84 * messageNo);
				int buffEndNum = buffStartNum + 84;
				DefaultHistoricalBar historicalBar = new DefaultHistoricalBar();
				DailyBarRecordStructure historyDayRecord = new DailyBarRecordStructure(
						com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, buffStartNum,
								buffEndNum));
				if (log.isDebugEnabled()) {
					log.debug("HistoricalBar buffer start:" + buffStartNum + ":buffer end:"
							+ buffEndNum);
				}
				// Every bar takes its symbol from the header rather than from its own record.
				historicalBar.setSymbol(symbol);
				historicalBar.setDate(historyDayRecord.getDate());
				historicalBar.setOpen(historyDayRecord.dOpen);
				historicalBar.setHigh(historyDayRecord.dHigh);
				historicalBar.setLow(historyDayRecord.dLow);
				historicalBar.setClose(historyDayRecord.dClose);
				historicalBar.setVolume(historyDayRecord.dVolume);
				historicalBar.setOpenInterest(historyDayRecord.dOpenInterest);
				historicalBar.setSettlementDate(historyDayRecord.getSettlementDate());
				historicalBar.setSettlementPrice(historyDayRecord.dSettlementPrice);
				if (log.isDebugEnabled()) {
					log.debug("DailyBarRecordStructure update record:" + historyDayRecord);
				}
				historicalBarList.add(historicalBar);
			}
			// Set to true even when the count is 0. The caller then treats the empty list as an
			// error.
			processedSuccessfully = true;
			break;
		default:
			if (log.isDebugEnabled()) {
				log.debug("Process historical message - Unhandle message return type : "
						+ returnType);
			}
			break;
		}
		return processedSuccessfully;
	}
}
