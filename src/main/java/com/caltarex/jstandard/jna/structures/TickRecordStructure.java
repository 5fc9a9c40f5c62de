/*
 * Decodes one 40-byte plain tick record and reads both union views, trade and quote, from the same
 * bytes.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.Union;

import java.util.Date;

/**
 * A plain tick record of 40 bytes: a trade when bit 0 of uFlags is set, otherwise a quote.
 */
@FieldOrder({ "uFlags", "tTime", "data" })
public class TickRecordStructure extends PackedStructure {

	@FieldOrder({ "cTradeExchange", "dTradePrice", "iTradeVolume", "uCumVolume" })
	public static class TickTradeStructure extends PackedStructure {
		public byte[] cTradeExchange = new byte[4];
		public double dTradePrice;
		public int iTradeVolume;
		public int uCumVolume;
	}

	@FieldOrder({ "cAskExchange", "dAskPrice", "iAskSize", "cBidExchange", "dBidPrice", "iBidSize" })
	public static class TickQuoteStructure extends PackedStructure {
		public byte[] cAskExchange = new byte[4];
		public double dAskPrice;
		public int iAskSize;
		public byte[] cBidExchange = new byte[4];
		public double dBidPrice;
		public int iBidSize;
	}

	// Sized by the 32-byte quote (4 + 8 + 4 + 4 + 8 + 4), which with the 8-byte header gives 40.
	public static class TickData extends Union {
		public TickTradeStructure sTrade;
		public TickQuoteStructure sQuote;
	}

	public int uFlags;
	// Seconds as a 32-bit int; toDate widens it to long before multiplying by 1000, so values near
	// the int limit do not overflow.
	public int tTime;
	public TickData data;

	public TickRecordStructure(byte[] bytes) {
		decode(bytes);
		readAllMembers(data, "sTrade", "sQuote");
	}

	public Date getDate() {
		return toDate(tTime);
	}
}
