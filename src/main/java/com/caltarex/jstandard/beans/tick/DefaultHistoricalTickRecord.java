/*
 * Mutable implementation of HistoricalTickRecord, where T is the payload held in value. The type
 * field is set on its own, so nothing here checks that it matches the class of value.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DefaultHistoricalTickRecord<T> implements HistoricalTickRecord<T> {

	private String symbol;
	private Date time;
	private TYPE type;
	private T value;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Reflection also walks subclass fields, so CID and partial records print their extra
		// fields too.
		return ToStringBuilder.reflectionToString(this);
	}
}
