package com.caltarex.jstandard.beans.tick;

import java.util.Date;

/**
 * A price and volume adjustment, such as a split, that applies from its date on.
 */
public class PriceVolumeAdjustmentRecord {

	private final Date date;
	private final double priceAdjustment;
	private final double volumeAdjustment;

	public PriceVolumeAdjustmentRecord(Date date, double priceAdjustment, double volumeAdjustment) {
		this.date = date;
		this.priceAdjustment = priceAdjustment;
		this.volumeAdjustment = volumeAdjustment;
	}

	public Date getDate() {
		return date;
	}

	public double getPriceAdjustment() {
		return priceAdjustment;
	}

	public double getVolumeAdjustment() {
		return volumeAdjustment;
	}
}
