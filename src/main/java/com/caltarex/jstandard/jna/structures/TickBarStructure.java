package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;

import java.util.Date;

/**
 * An intraday bar of 56 bytes; uFlags 0x100 marks a partial last tick in the header's options.
 */
@FieldOrder({ "tTime", "iBarLength", "dOpen", "dHigh", "dLow", "dLast", "iVolume", "uFlags", "reserved" })
public class TickBarStructure extends PackedStructure {
	public int tTime;
	public int iBarLength;
	public double dOpen;
	public double dHigh;
	public double dLow;
	public double dLast;
	public long iVolume;
	public int uFlags;
	public byte[] reserved = new byte[4];

	public TickBarStructure(byte[] bytes) {
		decode(bytes);
	}

	public Date getDate() {
		return toDate(tTime);
	}
}
