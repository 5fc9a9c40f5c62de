package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.managers.MarketDepthManager;

/**
 * Holds a connection to the market depth server, the way the quote manager does.
 */
class DbcMarketDepthManager extends DbcQuoteManager implements MarketDepthManager {

	protected DbcMarketDepthManager() {
		super(DbcMarketDepthManager.class.getSimpleName(), 16);
	}
}
