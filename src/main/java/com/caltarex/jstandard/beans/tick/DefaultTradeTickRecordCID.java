/*
 * Adds a volume-weighted average price and two int qualifiers to the trade record, all stored as
 * given.
 */
package com.caltarex.jstandard.beans.tick;

public class DefaultTradeTickRecordCID extends DefaultTradeTickRecord implements TradeTickRecordCID {

	/**
	 * Stored as received; nothing here computes it from price and volume.
	 */
	private double volumeWeightedAveragePrice;
	private int qualifiers;
	private int volumeQualifiers;

	public double getVolumeWeightedAveragePrice() {
		return volumeWeightedAveragePrice;
	}

	public void setVolumeWeightedAveragePrice(double volumeWeightedAveragePrice) {
		this.volumeWeightedAveragePrice = volumeWeightedAveragePrice;
	}

	public int getQualifiers() {
		return qualifiers;
	}

	public void setQualifiers(int qualifiers) {
		this.qualifiers = qualifiers;
	}

	public int getVolumeQualifiers() {
		return volumeQualifiers;
	}

	public void setVolumeQualifiers(int volumeQualifiers) {
		this.volumeQualifiers = volumeQualifiers;
	}
}
