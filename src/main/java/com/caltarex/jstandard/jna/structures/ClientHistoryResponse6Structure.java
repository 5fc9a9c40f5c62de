package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;

/**
 * Header of a history response, 324 bytes; daily bar records follow it.
 */
@FieldOrder({ "m_pTurnaround", "m_iReturnCode", "m_iFlags", "m_iCount", "m_szSymbol", "m_szOptions" })
public class ClientHistoryResponse6Structure extends PackedStructure {
	public long m_pTurnaround;
	public int m_iReturnCode;
	public int m_iFlags;
	public int m_iCount;
	public byte[] m_szSymbol = new byte[48];
	public byte[] m_szOptions = new byte[256];

	public ClientHistoryResponse6Structure(byte[] bytes) {
		decode(bytes);
	}
}
