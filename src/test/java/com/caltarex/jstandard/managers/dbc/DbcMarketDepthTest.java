/*
 * Checks that DbcMarketDepth.toString prints the event's own fields and then each ask record's
 * value and size.
 */
package com.caltarex.jstandard.managers.dbc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DbcMarketDepthTest {

	@Test
	public void printsTheEventFieldsAndEachRecord() {
		DbcMarketDepth depth = new DbcMarketDepth();
		depth.setSymbol("IBM");
		depth.setOperation("ADD");
		depth.setMarketMaker("NSDQ");
		depth.setOrderId("42");
		// DbcRecord is an inner class, so it is built through the depth instance with depth.new.
		DbcMarketDepth.DbcRecord ask = depth.new DbcRecord();
		ask.setValue(160.25);
		ask.setSize(300);
		depth.getAsk().add(ask);
		String text = depth.toString();
		// The operation set above is expected under the key type, and the record's two fields as
		// one value,size pair.
		assertTrue(text, text.contains("symbol=IBM") && text.contains("type=ADD") && text.contains("marketMaker=NSDQ")
				&& text.contains("OrderId=42") && text.contains("value=160.25,size=300"));
	}
}
