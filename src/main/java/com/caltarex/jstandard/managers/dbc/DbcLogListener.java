/*
 * Forwards native library log messages to a commons-logging logger named CPLUSPLUSLOG. One level
 * is chosen when the listener is built: debug if enabled, else info if enabled, else error.
 * getLogLevel returns the native mask tied to that same choice.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.jna.LogAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcLogListener implements LogAPI.DBCLOGLISTENER {

	/**
	 * <p>
	 * Logger receiving the native library's log output, instantiated
	 * utilizing Apache Commons Logging.
	 * </p>
	 * 
	 */
	private static final Log log = LogFactory.getLog("CPLUSPLUSLOG");

	private enum LEVEL {
		DEBUG, ERROR, INFO
	};

	/**
	 * Fixed at construction, so later changes to the logger's configuration are not picked up by
	 * callback or getLogLevel.
	 */
	private LEVEL logLevel = LEVEL.ERROR;

	protected DbcLogListener() {
		if (log.isDebugEnabled()) {
			logLevel = LEVEL.DEBUG;
		} else if (log.isInfoEnabled()) {
			logLevel = LEVEL.INFO;
		}
	}

	@Override
	public void callback(String message) {
		if (logLevel.equals(LEVEL.DEBUG)) {
			log.debug(message);
		} else if (logLevel.equals(LEVEL.INFO)) {
			log.info(message);
		} else {
			log.error(message);
		}
	}

	// native log level mask matching the configured level
	protected int getLogLevel() {
		int dbcLogLevel = 4;
		if (logLevel.equals(LEVEL.DEBUG)) {
			dbcLogLevel = 1048575;
		} else if (logLevel.equals(LEVEL.INFO)) {
			dbcLogLevel = 131078;
		} else {
			dbcLogLevel = 4;
		}
		return dbcLogLevel;
	}
}
