/*
 * Adds four int qualifiers to the quote record, a price qualifier and a volume qualifier for each
 * side. They are stored as given, and the inherited toString prints them as well.
 */
package com.caltarex.jstandard.beans.tick;

public class DefaultQuoteTickRecordCID extends DefaultQuoteTickRecord implements QuoteTickRecordCID {

	/**
	 * All four default to 0 until set; nothing here interprets their bits.
	 */
	private int bidQualifiers;
	private int bidVolumeQualifiers;
	private int askQualifiers;
	private int askVolumeQualifiers;

	public int getBidQualifiers() {
		return bidQualifiers;
	}

	public void setBidQualifiers(int bidQualifiers) {
		this.bidQualifiers = bidQualifiers;
	}

	public int getBidVolumeQualifiers() {
		return bidVolumeQualifiers;
	}

	public void setBidVolumeQualifiers(int bidVolumeQualifiers) {
		this.bidVolumeQualifiers = bidVolumeQualifiers;
	}

	public int getAskQualifiers() {
		return askQualifiers;
	}

	public void setAskQualifiers(int askQualifiers) {
		this.askQualifiers = askQualifiers;
	}

	public int getAskVolumeQualifiers() {
		return askVolumeQualifiers;
	}

	public void setAskVolumeQualifiers(int askVolumeQualifiers) {
		this.askVolumeQualifiers = askVolumeQualifiers;
	}
}
