/*
 * Gives the HTTP managers a connection life cycle with no network I/O in connect: connect checks
 * and stores the settings and listener, sets a flag, and reports connecting then connected;
 * disconnect reports the reverse pair only while connected. Subclasses name their service and a
 * path suffix, from which getResourceLocation builds the request URL with the credentials in the
 * query, and getProxyInfo picks the proxy from the same stored settings. executeRequest counts
 * each request and runs it on a new thread, so answers arrive off the caller's thread and
 * getStatus reports the running count.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AbstractResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the managers that talk HTTP. Connecting stores the settings; each request goes to the
 * resource location of the manager's service, http://host:port/service, with the user's
 * credentials, and runs on its own thread.
 */
abstract class LightWeightResourceManager extends AbstractResourceManager {

	enum SERVICE {
		AUTH, QUOTE
	}

	protected static final int CONNECTION_TIMEOUT = 10000;

	protected static final int READ_TIMEOUT = 10000;

	/**
	 * Volatile so a change made by connect or disconnect on one thread is seen by getStatus and
	 * disconnect on another.
	 */
	private volatile boolean connected;

	/**
	 * Counts every request handed to executeRequest since creation; disconnect does not reset it.
	 */
	private final AtomicInteger requestCount = new AtomicInteger();

	/** Path and query that the service adds to its location. */
	public abstract String resourceLocationSettings();

	public abstract SERVICE getService();

	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
		// Both are needed, since events and URLs read them later; when either is missing nothing
		// is stored and no callback is made.
		if (connectionSettings == null || connectionListener == null) {
			throw new ResourceManagerException("Without connection settings or listener the connection cannot be initialized.");
		}
		setConnectionSettings(connectionSettings);
		setConnectionListener(connectionListener);
		connectionListener.onConnecting(statusEvent());
		// Set between the two callbacks, so getStatus called inside onConnecting still reports not
		// connected.
		connected = true;
		connectionListener.onConnected(statusEvent());
	}

	public ResourceStatus getStatus() {
		// Null until connect has stored settings; the last value passed is always 0.
		return getConnectionSettings() == null ? null
				: new ResourceStatus(connected, getConnectionSettings().getHost(), requestCount.get(), 0);
	}

	public void disconnect() throws ResourceManagerException {
		// A second disconnect, or one before any connect, does nothing, so the listener is never
		// read before connect has set it.
		if (connected) {
			getConnectionListener().onDisconnecting(statusEvent());
			connected = false;
			getConnectionListener().onDisconnected(statusEvent());
		}
	}

	private LightWeightStatusEvent statusEvent() {
		// Every life-cycle event is SUCCESS with no turnaround, and its source is the concrete
		// class name, such as LightWeightQuoteManager.
		return new LightWeightStatusEvent(getClass().getSimpleName(), StatusEnum.TYPE.SUCCESS, null, LightWeightCodes.LWAPI.SUCCESS);
	}

	protected String getResourceLocation() throws UnsupportedEncodingException {
		ConnectionSettings settings = getConnectionSettings();
		return "http://" + settings.getHost() + ":" + settings.getPort() + "/" + getService().name().toLowerCase()
				+ resourceLocationSettings() + "?username=" + URLEncoder.encode(settings.getUsername(), "UTF-8")
				+ "&password=" + URLEncoder.encode(settings.getPassword(), "UTF-8");
	}

	protected Proxy getProxyInfo() {
		ConnectionSettings settings = getConnectionSettings();
		// Only a null proxy host means a direct connection; the proxy port is used as given.
		if (settings.getProxyHost() == null) {
			return Proxy.NO_PROXY;
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.getProxyHost(), settings.getProxyPort()));
	}

	protected void executeRequest(Runnable request) {
		// Counted before the thread starts, so getStatus includes requests still running.
		requestCount.incrementAndGet();
		new Thread(request, getClass().getSimpleName() + "Request").start();
	}
}
