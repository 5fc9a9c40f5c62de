/*
 * Pairs a query string with the format its answer should come in. As a Request, each instance gets
 * a fresh turnaround when it is created.
 */
package com.caltarex.jstandard.beans.analytics;

import com.caltarex.jstandard.beans.Request;

/**
 * An analytics query, answered in the given format.
 */
public class AnalyticsRequest extends Request {

	public enum ANALYTICS_REQUEST_FORMAT {
		/**
		 * JSON is the only constant; getCode returns the number fixed to it here.
		 */
		JSON(1);

		private final int code;

		ANALYTICS_REQUEST_FORMAT(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final String query;
	private final ANALYTICS_REQUEST_FORMAT format;

	public AnalyticsRequest(String query, ANALYTICS_REQUEST_FORMAT format) {
		this.query = query;
		this.format = format;
	}

	public String getQuery() {
		return query;
	}

	public ANALYTICS_REQUEST_FORMAT getFormat() {
		return format;
	}
}
