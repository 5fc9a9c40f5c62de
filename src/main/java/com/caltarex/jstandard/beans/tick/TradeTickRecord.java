/*
 * Contract for a trade payload, implemented by DefaultTradeTickRecord and extended by the CID and
 * info variants.
 */
package com.caltarex.jstandard.beans.tick;

public interface TradeTickRecord {

	String getExchange();

	void setExchange(String exchange);

	double getPrice();

	void setPrice(double price);

	int getVolume();

	void setVolume(int volume);

	long getTotalVolume();

	void setTotalVolume(long totalVolume);
}
