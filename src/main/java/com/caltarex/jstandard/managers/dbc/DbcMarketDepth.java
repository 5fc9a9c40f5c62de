/*
 * Subclasses the default market depth bean and its record type only to change how they print. The
 * event prints in multi-line style and each record in the default single-line style. Both read
 * values through the getters rather than the fields, so subclass overrides of those getters appear
 * in the output.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * <p>
 * This is a data bean class utilized to hold information regarding granular
 * market depth events, i.e. insert, update and delete notifications regarding
 * the posted asks and bids for a symbol. Consumers of the market depth API may
 * simply use the getters to return pertinent information about the event.
 * </p>
 * 
 * 
 */
final class DbcMarketDepth extends DefaultMarketDepth {

	/**
	 * <p>
	 * This is a class utilized to extend the default market depth record
	 * structure.
	 * </p>
	 * 
	 * 
	 */
	public class DbcRecord extends DefaultRecord {

		/**
		 * <p>
		 * Creates a new DbcRecord object.
		 * </p>
		 * 
		 */
		public DbcRecord() {
			super();
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * This implementation uses the Apache Commons Lang
		 * ToStringBuilder to list the value and size of this record.
		 * </p>
		 * 
		 */
		@Override
		public String toString() {
			// Uses the single-line default style, unlike the event's multi-line style.
			ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).append(
					"value", getValue()).append("size", getSize());
			return tsb.toString();
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation uses the Apache Commons Lang
	 * ToStringBuilder to list the symbol, time, operation, market maker,
	 * ask, bid and order id of this event.
	 * </p>
	 * 
	 */
	@Override
	public String toString() {
		// The operation is printed under the label type.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append(
				"symbol", getSymbol()).append("time", getTime()).append("type", getOperation())
				.append("marketMaker", getMarketMaker()).append("ask", getAsk()).append("bid",
						getBid()).append("OrderId", getOrderId());
		return tsb.toString();
	}
}
