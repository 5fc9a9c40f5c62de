package com.caltarex.jstandard.jna;

import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Binding of the native DBC API: connections, requests and the message queue.
 */
public interface DbcAPI extends Library {

	/** Name of the native library that holds the DBC API. */
	String LIBRARY_NAME = "dbcapi";

	DbcAPI dbcapi = Native.load(LIBRARY_NAME, DbcAPI.class);

	/** Opens a connection whose notifications signal the given portable event; status gets the result. */
	Pointer DbcOpenConnectionMx(String host, int port, String username, String password, int flags, int server,
			Pointer event, IntByReference status);

	int DbcCloseConnection(Pointer connection);

	int DbcGetStatus(Pointer connection, ConnectionStatusStructure status);

	int DbcGetMessageMx(Pointer connection, IntByReference type, IntByReference status, byte[] key,
			IntByReference keyLength, byte[] buffer, IntByReference bufferLength, boolean remove);

	int DbcIsInternationalSymbol(String symbol);

	int DbcRequestBarDataMx(Pointer connection, String symbol, int begin, int end, int barLength, String options,
			NativeLong turnaround, long serverTurnaround);

	int DbcRequestTicDataMx(Pointer connection, String symbol, int begin, int end, String options,
			NativeLong turnaround, long serverTurnaround);

	int DbcRequestHistoricalBarData(Pointer connection, String symbol, NativeLong begin, NativeLong end,
			String options, NativeLong turnaround);

	int DbcRequestContent(Pointer connection, int format, String query, long turnaround);

	int DbcRequestAnalytics(Pointer connection, int format, String query, long turnaround);
}
