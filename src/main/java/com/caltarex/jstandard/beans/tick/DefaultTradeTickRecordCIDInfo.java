/*
 * Trade record for info ticks that adds the previous sequence number. It extends the plain trade
 * record, so it has no qualifiers.
 */
package com.caltarex.jstandard.beans.tick;

public class DefaultTradeTickRecordCIDInfo extends DefaultTradeTickRecord implements TradeTickRecordCIDInfo {

	private int prevSequenceNumber;

	public int getPrevSequenceNumber() {
		return prevSequenceNumber;
	}

	public void setPrevSequenceNumber(int prevSequenceNumber) {
		this.prevSequenceNumber = prevSequenceNumber;
	}
}
