/*
 * Declares a manager that takes a symbol, a listener and a historical tick request, in that order.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalTickListener;

public interface TickHistoryManager extends ResourceManager {

	void request(String symbol, HistoricalTickListener historicalTickListener, HistoricalTickRequest tickRequest);
}
