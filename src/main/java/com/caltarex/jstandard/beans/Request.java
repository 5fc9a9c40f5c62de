package com.caltarex.jstandard.beans;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request with its turnaround: the key that ties the replies to it. Each request gets a new one.
 */
public abstract class Request {

	private static final AtomicLong lastTurnAround = new AtomicLong();

	private Long turnAround = lastTurnAround.incrementAndGet();

	public Long getTurnAround() {
		return turnAround;
	}

	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;
	}
}
