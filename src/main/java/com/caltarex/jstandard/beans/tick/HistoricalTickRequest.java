package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.Request;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/**
 * A request for the ticks, or the intraday bars, of a symbol between two times. A bar count of 0
 * asks for all of them. The server's turnaround and a moved end date continue a chunked reply.
 */
public class HistoricalTickRequest extends Request {

	public enum PERIOD {
		TICK, INTRADAY
	}

	/** CID asks for CID ticks; the others ask for metadata on intraday bars. */
	public enum OPTION {
		CID, BASE_PRICE, PRICE_ADJUST, LASTTIC
	}

	private final Date beginDate;
	private Date endDate;
	private final PERIOD period;
	private int intradayBarLength = 1;
	private int barCount;
	private final Set<OPTION> options = EnumSet.noneOf(OPTION.class);
	private Long serverTurnAround;

	public HistoricalTickRequest(PERIOD period, Date beginDate, Date endDate) {
		this.period = period;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	public PERIOD getPeriod() {
		return period;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/** Bar length in minutes, for intraday bars. */
	public int getIntradayBarLength() {
		return intradayBarLength;
	}

	public void setIntradayBarLength(int intradayBarLength) {
		this.intradayBarLength = intradayBarLength;
	}

	public int getBarCount() {
		return barCount;
	}

	public void setBarCount(int barCount) {
		this.barCount = barCount;
	}

	/** The options asked for; add to this set to ask for more. */
	public Set<OPTION> getOptions() {
		return options;
	}

	public Long getServerTurnAround() {
		return serverTurnAround;
	}

	public void setServerTurnAround(Long serverTurnAround) {
		this.serverTurnAround = serverTurnAround;
	}
}
