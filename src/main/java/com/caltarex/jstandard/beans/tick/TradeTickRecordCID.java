/*
 * Adds a volume-weighted average price and two qualifier values to a trade;
 * DefaultTradeTickRecordCID stores them as plain fields.
 */
package com.caltarex.jstandard.beans.tick;

public interface TradeTickRecordCID extends TradeTickRecord {

	double getVolumeWeightedAveragePrice();

	void setVolumeWeightedAveragePrice(double volumeWeightedAveragePrice);

	int getQualifiers();

	void setQualifiers(int qualifiers);

	int getVolumeQualifiers();

	void setVolumeQualifiers(int volumeQualifiers);
}
