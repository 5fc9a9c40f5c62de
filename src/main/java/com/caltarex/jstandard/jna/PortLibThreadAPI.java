package com.caltarex.jstandard.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Binding of the native portable events that signal queued DBC messages.
 */
public interface PortLibThreadAPI extends Library {

	PortLibThreadAPI portapi = Native.load(DbcAPI.LIBRARY_NAME, PortLibThreadAPI.class);

	Pointer GetCreatePortableEvent();

	/** @return 0 when signalled, -1 when the wait failed, 258 when it timed out */
	int GetWaitForPortableEvent(Pointer event, int timeout);

	int GetResetPortableEvent(Pointer event);
}
