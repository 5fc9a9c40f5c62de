package com.caltarex.jstandard.managers;

/**
 * Answers analytics and content requests over one connection.
 */
public interface ProxyManager extends AnalyticsManager, ContentManager {
}
