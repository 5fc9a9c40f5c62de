/*
 * Mutable quote payload with an ask side and a bid side, each holding an exchange, a price and a
 * size. It has no symbol or time of its own. Per HistoricalTickRecord, a quote sits as the value
 * of a tick record, which carries the symbol and time.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultQuoteTickRecord implements QuoteTickRecord {

	private String askExchange;
	private double askPrice;
	/**
	 * Sizes are int and prices are double; all of them read as 0 until set.
	 */
	private int askSize;
	private String bidExchange;
	private double bidPrice;
	private int bidSize;

	public String getAskExchange() {
		return askExchange;
	}

	public void setAskExchange(String askExchange) {
		this.askExchange = askExchange;
	}

	public double getAskPrice() {
		return askPrice;
	}

	public void setAskPrice(double askPrice) {
		this.askPrice = askPrice;
	}

	public int getAskSize() {
		return askSize;
	}

	public void setAskSize(int askSize) {
		this.askSize = askSize;
	}

	public String getBidExchange() {
		return bidExchange;
	}

	public void setBidExchange(String bidExchange) {
		this.bidExchange = bidExchange;
	}

	public double getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(double bidPrice) {
		this.bidPrice = bidPrice;
	}

	public int getBidSize() {
		return bidSize;
	}

	public void setBidSize(int bidSize) {
		this.bidSize = bidSize;
	}

	@Override
	public String toString() {
		// Reflection includes subclass fields, so DefaultQuoteTickRecordCID's qualifiers appear in
		// this output too.
		return ToStringBuilder.reflectionToString(this);
	}
}
