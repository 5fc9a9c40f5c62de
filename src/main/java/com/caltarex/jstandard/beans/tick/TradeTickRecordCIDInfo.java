package com.caltarex.jstandard.beans.tick;

/**
 * An info tick: a trade with the sequence number of the tick it follows.
 */
public interface TradeTickRecordCIDInfo extends TradeTickRecord {

	int getPrevSequenceNumber();

	void setPrevSequenceNumber(int prevSequenceNumber);
}
