package com.caltarex.jstandard.beans.tick;

import java.util.Date;

/**
 * One historical tick of a symbol; its value is the trade, quote or info that it carries.
 */
public interface HistoricalTickRecord<T> {

	enum TYPE {
		TRADE, QUOTE, INFO
	}

	String getSymbol();

	void setSymbol(String symbol);

	Date getTime();

	void setTime(Date time);

	TYPE getType();

	void setType(TYPE type);

	T getValue();

	void setValue(T value);
}
