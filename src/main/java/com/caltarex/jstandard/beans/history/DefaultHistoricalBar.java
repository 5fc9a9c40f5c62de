/*
 * Mutable implementation of HistoricalBar that adds a setter for every getter, so a reader can
 * fill a bar field by field. Unset numbers read as 0 and unset dates as null, so a zero price
 * cannot be told apart from one that was never set. IntradayHistoricalBar extends this class with
 * a bar length and response metadata.
 */
package com.caltarex.jstandard.beans.history;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultHistoricalBar implements HistoricalBar {

	private String symbol;
	private Date date;
	private double open;
	private double high;
	private double low;
	private double close;
	private double volume;
	private double openInterest;
	/**
	 * Null until set, like date; it is separate from the bar's own date.
	 */
	private Date settlementDate;
	private double settlementPrice;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public double getOpenInterest() {
		return openInterest;
	}

	public void setOpenInterest(double openInterest) {
		this.openInterest = openInterest;
	}

	public Date getSettlementDate() {
		return settlementDate;
	}

	public void setSettlementDate(Date settlementDate) {
		this.settlementDate = settlementDate;
	}

	public double getSettlementPrice() {
		return settlementPrice;
	}

	public void setSettlementPrice(double settlementPrice) {
		this.settlementPrice = settlementPrice;
	}

	@Override
	public String toString() {
		// Reflection walks up the class hierarchy, so for an IntradayHistoricalBar the output also
		// lists its bar length, partial tick and metadata map.
		return ToStringBuilder.reflectionToString(this);
	}
}
