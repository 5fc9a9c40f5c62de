/*
 * Carries one status notification: a type, a StatusEnum that supplies the enum constant, its text
 * and its numeric code, and a turnaround the receiver may set after construction. The status
 * accessors and toString all read the wrapped StatusEnum.
 */
package com.caltarex.jstandard.event;

import java.util.EventObject;

/**
 * An event with its type, its status code and the turnaround of the request it answers.
 */
public class StatusEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final StatusEnum.TYPE statusType;

	private final StatusEnum<?> status;

	/**
	 * Not final and null until setTurnAround is called; toString then prints null.
	 */
	private Long turnAround;

	public StatusEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<?> status) {
		super(source);
		this.statusType = statusType;
		this.status = status;
	}

	public StatusEnum.TYPE getStatusType() {
		return statusType;
	}

	public Enum<?> getStatus() {
		return status.get();
	}

	public String getStatusString() {
		return status.toString();
	}

	public int getStatusCode() {
		return status.code();
	}

	public Long getTurnAround() {
		return turnAround;
	}

	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[source=" + getSource() + ", type=" + statusType + ", status="
				+ getStatus() + ", turnAround=" + turnAround + "]";
	}
}
