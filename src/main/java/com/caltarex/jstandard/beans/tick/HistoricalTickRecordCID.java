package com.caltarex.jstandard.beans.tick;

import java.util.Date;

/**
 * A historical tick with its line, sequence and exchange time.
 */
public interface HistoricalTickRecordCID<T> extends HistoricalTickRecord<T> {

	long getFlags();

	void setFlags(long flags);

	int getLineId();

	void setLineId(int lineId);

	int getSequenceSeries();

	void setSequenceSeries(int sequenceSeries);

	int getSequenceNumber();

	void setSequenceNumber(int sequenceNumber);

	Date getExchangeTime();

	void setExchangeTime(Date exchangeTime);
}
