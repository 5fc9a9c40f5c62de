/*
 * Callbacks for a content query; like the analytics listener, this one has no onComplete.
 */
package com.caltarex.jstandard.event;

public interface ContentRequestListener {

	void onRequested(StatusEvent event);

	void onResponse(ResponseEvent event);

	void onError(StatusEvent event);
}
