package com.caltarex.jstandard.beans.history;

import java.util.Date;

/**
 * One bar of historical data.
 */
public interface HistoricalBar {

	/** Metadata that a response can attach to a bar. */
	enum RESPONSE_METADATA_OPTION {
		LASTTIC, BASE_PRICE, PRICE_ADJUST
	}

	String getSymbol();

	Date getDate();

	double getOpen();

	double getHigh();

	double getLow();

	double getClose();

	double getVolume();

	double getOpenInterest();

	Date getSettlementDate();

	double getSettlementPrice();
}
