/*
 * Mutable holder for one market depth event, with its symbol, time, operation, market maker and
 * order id. The ask and bid lists are created empty with the object and never replaced. Callers
 * therefore add DefaultRecord entries to the very lists the getters return, which are the live
 * lists and not copies.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A market depth event: one market maker's order with its ask and bid records.
 */
public class DefaultMarketDepth {

	/** One price level: its value and size. */
	public static class DefaultRecord {
		/**
		 * Both fields read as 0 until set.
		 */
		private double value;
		private int size;

		public double getValue() {
			return value;
		}

		public void setValue(double value) {
			this.value = value;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	private String symbol;
	private Date time;
	/**
	 * Kept as a free string; nothing here limits it to known operations.
	 */
	private String operation;
	private String marketMaker;
	private String orderId;
	/**
	 * Final and created at construction, so getAsk and getBid never return null, and there is no
	 * setter to swap a list out.
	 */
	private final List<DefaultRecord> ask = new ArrayList<DefaultRecord>();
	private final List<DefaultRecord> bid = new ArrayList<DefaultRecord>();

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

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getMarketMaker() {
		return marketMaker;
	}

	public void setMarketMaker(String marketMaker) {
		this.marketMaker = marketMaker;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public List<DefaultRecord> getAsk() {
		return ask;
	}

	public List<DefaultRecord> getBid() {
		return bid;
	}
}
