/*
 * Carries a historical tick response to a listener: the source, status type, symbol and tick list
 * go to the base event, while all three status getters read one wrapper built from the given
 * status enum, so the enum, its text and its integer code always describe the same status.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

/**
 * <p>
 * This event may optionally be used to notify a listener of a response from the
 * server for a historical quote or trade data request.
 * </p>
 * 
 * 
 */
final class DbcHistoricalTickEvent<X> extends HistoricalTickEvent<X> {

	/**
	 * <p>
	 * This variable represents the serialVersionUID that is used within the
	 * class.
	 * </p>
	 * 
	 */
	private static final long serialVersionUID = -8578748661935183616L;

	/**
	 * Assigned only in the constructor and read by every status getter below.
	 */
	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcHistoricalTickEvent(Object source, StatusEnum.TYPE statusType,
			String symbol, StatusEnum<T> statusEnum, List<X> historicalTickList) {
		super(source, statusType, symbol, historicalTickList);
		dbcCodes = new DbcCodes(statusEnum);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method retrieves the current status of this execution as an enum.
	 * Often used to determine the type of event.
	 * </p>
	 * 
	 */
	@Override
	public Enum<?> getStatus() {
		return dbcCodes.getDbcEnum().get();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Presentation of this event, in a deterministic human-readable text
	 * format.
	 * </p>
	 * 
	 */
	@Override
	public String getStatusString() {
		return dbcCodes.getDbcEnum().toString();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Code for this event, in a deterministic integer format.
	 * </p>
	 * 
	 */
	@Override
	public int getStatusCode() {
		return dbcCodes.getDbcEnum().code();
	}
}
