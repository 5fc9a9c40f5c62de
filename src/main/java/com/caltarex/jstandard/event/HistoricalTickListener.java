/*
 * Callbacks for a tick history request, with one response method for each kind of payload: plain
 * ticks, CID ticks and intraday bars. Any of these may be called more than once, because the
 * answer can arrive in parts.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;

public interface HistoricalTickListener {

	void onRequested(StatusEvent event);

	void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> event);

	void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> event);

	/**
	 * Intraday bars arrive typed as HistoricalBar, the general bar interface.
	 */
	void onIntradayResponse(HistoricalTickEvent<HistoricalBar> event);

	void onError(StatusEvent event);

	/** The request is done; no more events follow for it. */
	void onComplete(StatusEvent event);
}
