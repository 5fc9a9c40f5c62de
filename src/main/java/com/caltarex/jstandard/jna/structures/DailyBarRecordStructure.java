/*
 * Decodes one 84-byte daily bar from a copy of a message buffer and turns its two int second
 * counts into Dates.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;

import java.util.Date;

/**
 * A daily bar record of 84 bytes.
 */
@FieldOrder({ "tDate", "dOpen", "dHigh", "dLow", "dClose", "dVolume", "dOpenInterest", "tSettlementDate",
		"dSettlementPrice", "reserved" })
public class DailyBarRecordStructure extends PackedStructure {
	public int tDate;
	public double dOpen;
	public double dHigh;
	public double dLow;
	public double dClose;
	public double dVolume;
	public double dOpenInterest;
	public int tSettlementDate;
	public double dSettlementPrice;
	// Pads the record to 84 bytes: 4 + 6×8 + 4 + 8 = 64, plus these 20.
	public byte[] reserved = new byte[20];

	public DailyBarRecordStructure(byte[] bytes) {
		decode(bytes);
	}

	public Date getDate() {
		return toDate(tDate);
	}

	public Date getSettlementDate() {
		return toDate(tSettlementDate);
	}
}
