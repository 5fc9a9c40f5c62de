package com.caltarex.jstandard.beans.tick;

/**
 * The last tick of a bar that was still open when the reply was made: its time, price and volume.
 */
public class PartialHistoricalTickRecordCID<T> extends DefaultHistoricalTickRecordCID<T> {

	private double price;
	private long volume;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}
}
