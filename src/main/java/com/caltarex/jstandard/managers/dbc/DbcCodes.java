/*
 * Maps native DBC status codes to StatusEnum constants in families, most of which pair a success
 * enum with its error enum. Each family's find is called on one of its constants and scans the
 * listed families through the shared static find, falling back to a fixed constant. toString gives
 * names such as DBCAPI_ERROR_NOTCONNECTED. The outer class only holds one such constant.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;

/**
 * Wraps a status code of the DBC implementation. Each family's find maps a native code to the
 * constant with that code, success or error, and to the family's UNKNOWN when none has it.
 */
class DbcCodes {

	/**
	 * Holds whichever constant the constructor was given; the constructor's argument always
	 * replaces the null initializer.
	 */
	private StatusEnum<?> dbcEnum = null;

	public DbcCodes(StatusEnum<?> dbcEnum) {
		this.dbcEnum = dbcEnum;
	}

	public StatusEnum<?> getDbcEnum() {
		return dbcEnum;
	}

	/**
	 * Scans the families in the order given and returns the first constant whose code matches,
	 * else unknown. For example, code -5 looked up from DBCAPI gives WRONG_USERNAMEPASSWORD, and
	 * code -3 gives DBCAPI_ERROR.UNKNOWN.
	 */
	private static StatusEnum<?> find(int code, StatusEnum<?> unknown, StatusEnum<?>[]... families) {
		for (StatusEnum<?>[] family : families) {
			for (StatusEnum<?> constant : family) {
				if (constant.code() == code) {
					return constant;
				}
			}
		}
		return unknown;
	}

	/** Results of the native API calls that succeeded. */
	public enum DBCAPI implements StatusEnum<DBCAPI> {
		SUCCESS(0);

		private final int code;

		DBCAPI(int code) {
			this.code = code;
		}

		public DBCAPI get() {
			return this;
		}

		/**
		 * Uses getDeclaringClass rather than getClass, so the prefix stays the enum's name even
		 * for a constant with its own body; SUCCESS prints DBCAPI_SUCCESS.
		 */
		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		/**
		 * Searches both API families, so DBCAPI.SUCCESS.find(-1) returns
		 * DBCAPI_ERROR.NOTCONNECTED.
		 */
		public StatusEnum<?> find(int code) {
			return DbcCodes.find(code, DBCAPI_ERROR.UNKNOWN, DBCAPI.values(), DBCAPI_ERROR.values());
		}
	}

	/** Errors of the native API calls. */
	public enum DBCAPI_ERROR implements StatusEnum<DBCAPI_ERROR> {
		/**
		 * UNKNOWN at -999 is the fallback for unmatched codes, and a native -999 maps to it as
		 * well.
		 */
		NOTCONNECTED(-1), INVALID_PARAM(-2), WRONG_USERNAMEPASSWORD(-5), UNKNOWN(-999);

		private final int code;

		DBCAPI_ERROR(int code) {
			this.code = code;
		}

		public DBCAPI_ERROR get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			return DbcCodes.find(code, UNKNOWN, DBCAPI.values(), DBCAPI_ERROR.values());
		}
	}

	/** Results of waiting on the portable event. */
	public enum PORT_EVENT implements StatusEnum<PORT_EVENT> {
		WAIT_FAILED(-1);

		private final int code;

		PORT_EVENT(int code) {
			this.code = code;
		}

		public PORT_EVENT get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			// WAIT_FAILED is both the only constant and the fallback, so every code, 0 and 258
			// included, returns WAIT_FAILED.
			return DbcCodes.find(code, WAIT_FAILED, PORT_EVENT.values());
		}
	}

	/** Return codes of a history response that succeeded. */
	public enum HIST_RESPONSE implements StatusEnum<HIST_RESPONSE> {
		SUCCESS(0);

		private final int code;

		HIST_RESPONSE(int code) {
			this.code = code;
		}

		public HIST_RESPONSE get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			// A history return code of 0 gives SUCCESS, -9 gives NO_DATA, and any other code gives
			// HIST_RESPONSE_ERROR.UNKNOWN.
			return DbcCodes.find(code, HIST_RESPONSE_ERROR.UNKNOWN, HIST_RESPONSE.values(), HIST_RESPONSE_ERROR.values());
		}
	}

	/** Return codes of a failed history response. */
	public enum HIST_RESPONSE_ERROR implements StatusEnum<HIST_RESPONSE_ERROR> {
		NO_DATA(-9), UNKNOWN(-999);

		private final int code;

		HIST_RESPONSE_ERROR(int code) {
			this.code = code;
		}

		public HIST_RESPONSE_ERROR get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			return DbcCodes.find(code, UNKNOWN, HIST_RESPONSE.values(), HIST_RESPONSE_ERROR.values());
		}
	}

	/** Return codes of a tick server response that succeeded. */
	public enum TICSRV_RESPONSE implements StatusEnum<TICSRV_RESPONSE> {
		SUCCESS(0);

		private final int code;

		TICSRV_RESPONSE(int code) {
			this.code = code;
		}

		public TICSRV_RESPONSE get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			// Works like the history lookup, with 0, -9 and the UNKNOWN fallback taken from the
			// tick server families.
			return DbcCodes.find(code, TICSRV_RESPONSE_ERROR.UNKNOWN, TICSRV_RESPONSE.values(), TICSRV_RESPONSE_ERROR.values());
		}
	}

	/** Return codes of a failed tick server response. */
	public enum TICSRV_RESPONSE_ERROR implements StatusEnum<TICSRV_RESPONSE_ERROR> {
		NO_DATA(-9), UNKNOWN(-999);

		private final int code;

		TICSRV_RESPONSE_ERROR(int code) {
			this.code = code;
		}

		public TICSRV_RESPONSE_ERROR get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			return DbcCodes.find(code, UNKNOWN, TICSRV_RESPONSE.values(), TICSRV_RESPONSE_ERROR.values());
		}
	}

	/** Errors of a content response. */
	public enum NEWSSRV_RESPONSE_ERROR implements StatusEnum<NEWSSRV_RESPONSE_ERROR> {
		NO_DATA(-9);

		private final int code;

		NEWSSRV_RESPONSE_ERROR(int code) {
			this.code = code;
		}

		public NEWSSRV_RESPONSE_ERROR get() {
			return this;
		}

		public String toString() {
			return getDeclaringClass().getSimpleName() + "_" + name();
		}

		public int code() {
			return code;
		}

		public StatusEnum<?> find(int code) {
			// NO_DATA is the only constant and also the fallback, so every code returns NO_DATA.
			return DbcCodes.find(code, NO_DATA, NEWSSRV_RESPONSE_ERROR.values());
		}
	}
}
