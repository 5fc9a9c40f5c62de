/*
 * Status event for the HTTP managers, built as a ConnectionEvent whose two last superclass
 * arguments are null, with the turnaround set afterwards.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;

/**
 * The status of a lightweight connection or request.
 */
class LightWeightStatusEvent extends ConnectionEvent {

	private static final long serialVersionUID = 1L;

	LightWeightStatusEvent(String source, StatusEnum.TYPE statusType, Long turnAround, StatusEnum<?> code) {
		super(source, statusType, code, null, null);
		setTurnAround(turnAround);
	}
}
