package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure.FieldOrder;

/**
 * State and counters of a native connection, filled by DbcGetStatus.
 */
@FieldOrder({ "iConnected", "iServer", "iRequests", "iMessages", "szHost" })
public class ConnectionStatusStructure extends PackedStructure {
	public int iConnected;
	public int iServer;
	public int iRequests;
	public int iMessages;
	public byte[] szHost = new byte[64];
}
