package com.caltarex.jstandard.event;

public interface HistoricalBarListener {

	void onRequested(StatusEvent event);

	void onResponse(HistoricalBarEvent event);

	void onError(StatusEvent event);

	/** The request is done; no more events follow for it. */
	void onComplete(StatusEvent event);
}
