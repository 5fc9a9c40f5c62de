/*
 * Adds price and volume qualifiers for each side of a quote; DefaultQuoteTickRecordCID implements
 * them as plain int fields.
 */
package com.caltarex.jstandard.beans.tick;

public interface QuoteTickRecordCID extends QuoteTickRecord {

	int getBidQualifiers();

	void setBidQualifiers(int bidQualifiers);

	int getBidVolumeQualifiers();

	void setBidVolumeQualifiers(int bidVolumeQualifiers);

	int getAskQualifiers();

	void setAskQualifiers(int askQualifiers);

	int getAskVolumeQualifiers();

	void setAskVolumeQualifiers(int askVolumeQualifiers);
}
