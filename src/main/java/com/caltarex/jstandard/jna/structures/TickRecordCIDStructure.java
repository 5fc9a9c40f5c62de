/*
 * Decodes one 96-byte CID tick record. decode reads the fixed fields, then every union variant is
 * read, so the caller can pick quote, trade or info by uFlags.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;
import com.sun.jna.Union;

import java.util.Date;

/**
 * A CID tick record of 96 bytes: info when uFlags has 0x40000, a trade when bit 0 is set,
 * otherwise a quote.
 */
@FieldOrder({ "uFlags", "LineID", "SequenceSeries", "SequenceNumber", "tTime", "tExchangeTime", "data", "reserved" })
public class TickRecordCIDStructure extends PackedStructure {

	@FieldOrder({ "cAskExchange", "dAskPrice", "iAskSize", "cBidExchange", "dBidPrice", "iBidSize", "bidqualifiers",
			"bidvolqualifiers", "askqualifiers", "askvolqualifiers" })
	public static class TickQuoteCIDStructure extends PackedStructure {
		public byte[] cAskExchange = new byte[4];
		public double dAskPrice;
		public int iAskSize;
		public byte[] cBidExchange = new byte[4];
		public double dBidPrice;
		public int iBidSize;
		public int bidqualifiers;
		public int bidvolqualifiers;
		public int askqualifiers;
		public int askvolqualifiers;
	}

	@FieldOrder({ "cTradeExchange", "dTradePrice", "iTradeVolume", "uCumVolume", "dVWAP", "qualifiers",
			"volqualifiers" })
	public static class TickTradeCIDStructure extends PackedStructure {
		public byte[] cTradeExchange = new byte[4];
		public double dTradePrice;
		public int iTradeVolume;
		public int uCumVolume;
		public double dVWAP;
		public int qualifiers;
		public int volqualifiers;
	}

	// Sized by its largest member, the 48-byte quote, so the record adds up to 16 + 8 + 8 + 48 +
	// 16 = 96 bytes.
	public static class TickCIDData extends Union {
		public TickQuoteCIDStructure sTickQuoteCID;
		public TickTradeCIDStructure sTickTradeCID;
		public TickTradeCIDInfoStructure sTickTradeCIDInfo;
	}

	public int uFlags;
	public int LineID;
	public int SequenceSeries;
	public int SequenceNumber;
	// Times here are 64-bit, unlike the 32-bit tTime of the plain tick record.
	public long tTime;
	public long tExchangeTime;
	public TickCIDData data;
	public byte[] reserved = new byte[16];

	public TickRecordCIDStructure(byte[] bytes) {
		decode(bytes);
		// Structure members of a JNA union are not read until one is selected, so each is selected
		// and read in turn; afterwards all three hold views of the same bytes.
		readAllMembers(data, "sTickQuoteCID", "sTickTradeCID", "sTickTradeCIDInfo");
	}

	public Date getDate() {
		return toDate(tTime);
	}

	public Date getExchangeDate() {
		return toDate(tExchangeTime);
	}
}
