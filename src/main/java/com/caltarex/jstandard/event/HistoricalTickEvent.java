package com.caltarex.jstandard.event;

import java.util.List;

/**
 * One part of the ticks or intraday bars that answer a tick history request.
 */
public abstract class HistoricalTickEvent<X> extends StatusEvent {

	private static final long serialVersionUID = 1L;

	private final String symbol;

	private final List<X> historicalTickList;

	private Long serverTurnAround;

	private boolean lastHistoricalTickList;

	protected HistoricalTickEvent(Object source, StatusEnum.TYPE statusType, String symbol, List<X> historicalTickList) {
		super(source, statusType, null);
		this.symbol = symbol;
		this.historicalTickList = historicalTickList;
	}

	public String getSymbol() {
		return symbol;
	}

	public List<X> getHistoricalTickList() {
		return historicalTickList;
	}

	public Long getServerTurnAround() {
		return serverTurnAround;
	}

	public void setServerTurnAround(Long serverTurnAround) {
		this.serverTurnAround = serverTurnAround;
	}

	/** Whether this is the last part of the answer. */
	public boolean isLastHistoricalTickList() {
		return lastHistoricalTickList;
	}

	public void setLastHistoricalTickList(boolean lastHistoricalTickList) {
		this.lastHistoricalTickList = lastHistoricalTickList;
	}
}
