/*
 * An analytics response event. Its status is typed as a DBCAPI constant, and the response text and
 * request format go to ResponseEvent unchanged.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.ResponseEvent;
import com.caltarex.jstandard.event.StatusEnum;

class DbcAnalyticsEvent extends ResponseEvent {

	private static final long serialVersionUID = 1L;

	DbcAnalyticsEvent(String source, StatusEnum.TYPE statusType, DbcCodes.DBCAPI code, String response,
			AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format) {
		super(source, statusType, code, response, format);
	}
}
