/*
 * Mutable trade payload holding an exchange, a price, an int volume and a long total volume. Unset
 * fields read as null or 0.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultTradeTickRecord implements TradeTickRecord {

	private String exchange;
	private double price;
	private int volume;
	/**
	 * totalVolume is a long while volume is an int, so the total can hold values beyond the int
	 * range that limits a single trade's volume.
	 */
	private long totalVolume;

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public long getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
