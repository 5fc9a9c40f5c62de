package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.Request;

import java.util.Date;

/**
 * A request for the bars of one period between two dates; a bar count of 0 asks for all of them.
 */
public class HistoricalBarRequest extends Request {

	public enum PERIOD {
		DAILY
	}

	private final Date beginDate;
	private final Date endDate;
	private PERIOD period = PERIOD.DAILY;
	private int barCount;
	private String options;

	public HistoricalBarRequest(Date beginDate, Date endDate) {
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public PERIOD getPeriod() {
		return period;
	}

	public int getBarCount() {
		return barCount;
	}

	public void setBarCount(int barCount) {
		this.barCount = barCount;
	}

	/** Further options passed to the server as they are, or null. */
	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
}
