/*
 * Pairs a content query with the format its answer should come in. As a Request, each instance
 * gets a fresh turnaround when it is created.
 */
package com.caltarex.jstandard.beans.content;

import com.caltarex.jstandard.beans.Request;

/**
 * A content query, answered in the given format.
 */
public class ContentRequest extends Request {

	public enum CONTENT_REQUEST_FORMAT {
		/**
		 * The JSON code here differs from the one in AnalyticsRequest, so the two format enums are
		 * not interchangeable.
		 */
		JSON(71);

		private final int code;

		CONTENT_REQUEST_FORMAT(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final String query;
	private final CONTENT_REQUEST_FORMAT format;

	public ContentRequest(String query, CONTENT_REQUEST_FORMAT format) {
		this.query = query;
		this.format = format;
	}

	public String getQuery() {
		return query;
	}

	public CONTENT_REQUEST_FORMAT getFormat() {
		return format;
	}
}
