/*
 * Contract for a quote payload with getters and setters for both sides. DefaultQuoteTickRecord
 * implements it, and QuoteTickRecordCID extends it.
 */
package com.caltarex.jstandard.beans.tick;

public interface QuoteTickRecord {

	String getAskExchange();

	void setAskExchange(String askExchange);

	double getAskPrice();

	void setAskPrice(double askPrice);

	int getAskSize();

	void setAskSize(int askSize);

	String getBidExchange();

	void setBidExchange(String bidExchange);

	double getBidPrice();

	void setBidPrice(double bidPrice);

	int getBidSize();

	void setBidSize(int bidSize);
}
