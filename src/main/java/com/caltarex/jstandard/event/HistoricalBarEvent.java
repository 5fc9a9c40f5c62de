package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.List;

/**
 * One part of the bars that answer a historical bar request.
 */
public abstract class HistoricalBarEvent extends StatusEvent {

	private static final long serialVersionUID = 1L;

	private final String symbol;

	private final List<HistoricalBar> historicalBarList;

	private boolean lastHistoricalBarList;

	protected HistoricalBarEvent(Object source, StatusEnum.TYPE statusType, String symbol,
			List<HistoricalBar> historicalBarList) {
		super(source, statusType, null);
		this.symbol = symbol;
		this.historicalBarList = historicalBarList;
	}

	public String getSymbol() {
		return symbol;
	}

	public List<HistoricalBar> getHistoricalBarList() {
		return historicalBarList;
	}

	/** Whether this is the last part of the answer. */
	public boolean isLastHistoricalBarList() {
		return lastHistoricalBarList;
	}

	public void setLastHistoricalBarList(boolean lastHistoricalBarList) {
		this.lastHistoricalBarList = lastHistoricalBarList;
	}
}
