/*
 * A content response event. Its status is typed as a DBCAPI constant, and the content text and
 * request format go to ResponseEvent unchanged.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ResponseEvent;
import com.caltarex.jstandard.event.StatusEnum;

class DbcContentEvent extends ResponseEvent {

	private static final long serialVersionUID = 1L;

	DbcContentEvent(String source, StatusEnum.TYPE statusType, DbcCodes.DBCAPI code, String content,
			ContentRequest.CONTENT_REQUEST_FORMAT format) {
		super(source, statusType, code, content, format);
	}
}
