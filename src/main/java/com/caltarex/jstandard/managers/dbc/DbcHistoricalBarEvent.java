/*
 * Carries a symbol's list of historical bars with a status, answering the status getters from a
 * DbcCodes wrapper built from the StatusEnum given at construction.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

/**
 * The Final class DbcHistoricalBarEvent.
 * 
 * @see HistoricalBarEvent
 */
final class DbcHistoricalBarEvent extends HistoricalBarEvent {

	private static final long serialVersionUID = 2233615886133137939L;
	
	/**
	 * The dbc codes.
	 * @see DbcCodes
	 */
	private DbcCodes dbcCodes;

	@SuppressWarnings("rawtypes")
	public <T extends Enum<?>> DbcHistoricalBarEvent(final Object source, final StatusEnum.TYPE statusType,
			final String symbol, final StatusEnum<T> statusEnum, List<HistoricalBar> historicalBarList) {
		super(source, statusType, symbol, historicalBarList);
		
		// Built once here; getStatus, getStatusString and getStatusCode all read the same enum,
		// which this wrapper returns through getDbcEnum.
		dbcCodes = new DbcCodes(statusEnum);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Enum<?> getStatus() {
		return dbcCodes.getDbcEnum().get();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getStatusString() {
		return dbcCodes.getDbcEnum().toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getStatusCode() {
		return dbcCodes.getDbcEnum().code();
	}	
	
}
