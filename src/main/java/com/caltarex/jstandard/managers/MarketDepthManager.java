/*
 * Marks a manager with only the connect, status and disconnect of ResourceManager.
 */
package com.caltarex.jstandard.managers;

public interface MarketDepthManager extends ResourceManager {
}
