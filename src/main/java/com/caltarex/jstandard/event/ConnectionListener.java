/*
 * Callbacks for the stages of a manager's connection. Each one receives a ConnectionEvent carrying
 * the host or the exception.
 */
package com.caltarex.jstandard.event;

public interface ConnectionListener {

	void onConnecting(ConnectionEvent event);

	void onConnected(ConnectionEvent event);

	void onDisconnecting(ConnectionEvent event);

	void onDisconnected(ConnectionEvent event);

	void onError(ConnectionEvent event);
}
