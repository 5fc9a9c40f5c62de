/*
 * A connection event with three shapes: a status alone, a status with the host, or an error with
 * its exception. Where a shape lacks the host or the exception, it is passed as null.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;

class DbcConnectionEvent extends ConnectionEvent {

	private static final long serialVersionUID = 1L;

	DbcConnectionEvent(String source, StatusEnum.TYPE statusType, StatusEnum<?> code) {
		this(source, statusType, code, null);
	}

	DbcConnectionEvent(String source, StatusEnum.TYPE statusType, StatusEnum<?> code, String host) {
		super(source, statusType, code, host, null);
	}

	DbcConnectionEvent(String source, StatusEnum<?> code, ConnectionException connectionException) {
		super(source, StatusEnum.TYPE.ERROR, code, null, connectionException);
	}
}
