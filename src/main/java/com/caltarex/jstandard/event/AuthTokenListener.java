package com.caltarex.jstandard.event;

public interface AuthTokenListener {

	void onRequested(StatusEvent event);

	void onResponse(AuthTokenEvent event);

	void onError(StatusEvent event);

	/** The request is done; no more events follow for it. */
	void onComplete(StatusEvent event);
}
