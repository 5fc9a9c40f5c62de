/*
 * Adds flags, line id, sequence series, sequence number and exchange time to the basic tick
 * record. One object thus satisfies both HistoricalTickRecordCID and the base interface.
 * PartialHistoricalTickRecordCID builds on this class.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

public class DefaultHistoricalTickRecordCID<T> extends DefaultHistoricalTickRecord<T> implements HistoricalTickRecordCID<T> {

	private long flags;
	private int lineId;
	/**
	 * Series and number are stored as given; nothing here orders or compares them.
	 */
	private int sequenceSeries;
	private int sequenceNumber;
	/**
	 * Separate from the inherited time field, and null until set.
	 */
	private Date exchangeTime;

	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getSequenceSeries() {
		return sequenceSeries;
	}

	public void setSequenceSeries(int sequenceSeries) {
		this.sequenceSeries = sequenceSeries;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Date getExchangeTime() {
		return exchangeTime;
	}

	public void setExchangeTime(Date exchangeTime) {
		this.exchangeTime = exchangeTime;
	}
}
