/*
 * Shares one DbcAPI binding among all managers, created on the first synchronized getInstance
 * call.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;

/**
 * Loads the native DBC library once, for all managers.
 */
final class DbcApiSingleton {

	private static DbcApiSingleton instance;

	private final DbcAPI dbcapi;

	private DbcApiSingleton(DbcAPI dbcapi) {
		this.dbcapi = dbcapi;
	}

	static synchronized DbcApiSingleton getInstance() throws ResourceManagerException {
		if (instance == null) {
			try {
				instance = new DbcApiSingleton(DbcAPI.dbcapi);
			} catch (LinkageError e) {
				throw new ResourceManagerException("The native library " + DbcAPI.LIBRARY_NAME + " could not be loaded.", e);
			}
		}
		return instance;
	}
}
