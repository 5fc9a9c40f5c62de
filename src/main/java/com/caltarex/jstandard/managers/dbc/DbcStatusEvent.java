/*
 * Builds the status event for an analytics or content request: source, type and code go to
 * StatusEvent, then the turnaround is set through the inherited setter.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

/**
 * The status of an analytics or content request.
 */
class DbcStatusEvent extends StatusEvent {

	private static final long serialVersionUID = 1L;

	DbcStatusEvent(String source, StatusEnum.TYPE statusType, Long turnAround, StatusEnum<?> code) {
		super(source, statusType, code);
		setTurnAround(turnAround);
	}
}
