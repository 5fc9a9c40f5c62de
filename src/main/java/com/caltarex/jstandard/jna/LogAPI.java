package com.caltarex.jstandard.jna;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binding of the native DBC log: the library's log lines go to one registered listener.
 */
public interface LogAPI extends Library {

	LogAPI logapi = Native.load(DbcAPI.LIBRARY_NAME, LogAPI.class);

	interface DBCLOGLISTENER extends Callback {
		void callback(String message);
	}

	void DbcSetLogListener(DBCLOGLISTENER listener, int levelMask);
}
