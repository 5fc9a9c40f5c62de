/*
 * Declares a manager that takes a symbol, a listener and a historical bar request, in that order.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.HistoricalBarListener;

public interface HistoryManager extends ResourceManager {

	void request(String symbol, HistoricalBarListener historicalBarListener, HistoricalBarRequest historicalBarRequest);
}
