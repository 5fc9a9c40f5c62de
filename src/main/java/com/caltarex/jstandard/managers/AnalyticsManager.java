/*
 * Declares a manager that takes an analytics request together with a listener for it.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;

public interface AnalyticsManager extends ResourceManager {

	void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener);
}
