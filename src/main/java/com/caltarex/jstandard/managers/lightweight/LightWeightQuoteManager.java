package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.managers.QuoteManager;

/**
 * Holds the connection settings of the quote service over HTTP.
 */
class LightWeightQuoteManager extends LightWeightResourceManager implements QuoteManager {

	@Override
	public String resourceLocationSettings() {
		return "";
	}

	@Override
	public SERVICE getService() {
		return SERVICE.QUOTE;
	}
}
