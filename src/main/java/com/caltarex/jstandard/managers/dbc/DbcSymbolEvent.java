/*
 * Status event for a request about one symbol. It carries the symbol asked for, fixed at
 * construction, beside the type and code passed to StatusEvent and the turnaround set afterwards.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

/**
 * The status of a request for a symbol.
 */
class DbcSymbolEvent extends StatusEvent {

	private static final long serialVersionUID = 1L;

	private final String symbol;

	DbcSymbolEvent(String source, StatusEnum.TYPE statusType, String symbol, Long turnAround, StatusEnum<?> code) {
		super(source, statusType, code);
		this.symbol = symbol;
		setTurnAround(turnAround);
	}

	public String getSymbol() {
		return symbol;
	}
}
