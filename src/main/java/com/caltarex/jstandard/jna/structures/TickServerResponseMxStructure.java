package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;

/**
 * Header of a tick server response; the records follow it in the same buffer.
 */
@FieldOrder({ "m_pTurnaround", "m_pServerTurnaround", "m_szSymbol", "m_iFlags", "m_iCount", "m_iReturnCode",
		"m_tEnd", "m_szOptions" })
public class TickServerResponseMxStructure extends PackedStructure {

	/** Size of the header in bytes. */
	public static int SIZE = 320;

	public long m_pTurnaround;
	public long m_pServerTurnaround;
	public byte[] m_szSymbol = new byte[32];
	public int m_iFlags;
	public int m_iCount;
	public int m_iReturnCode;
	public int m_tEnd;
	public byte[] m_szOptions = new byte[256];

	public TickServerResponseMxStructure(byte[] data) {
		decode(data);
	}
}
