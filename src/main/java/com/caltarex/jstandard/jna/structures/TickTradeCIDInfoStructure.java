package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;

/**
 * The info variant of a CID tick record.
 */
@FieldOrder({ "cTradeExchange", "uPrevSeq", "dTradePrice", "iTradeVolume" })
public class TickTradeCIDInfoStructure extends PackedStructure {
	public byte[] cTradeExchange = new byte[4];
	public int uPrevSeq;
	public double dTradePrice;
	public int iTradeVolume;
}
