/*
 * Holds what a manager needs to connect. The constructor fixes the four required values, and the
 * optional parts are added afterwards through setters. Until those setters are called, the
 * optional strings stay null and the numbers stay zero. A caller can therefore tell whether a
 * proxy or local address was given by checking them for null.
 */
package com.caltarex.jstandard.beans;

/**
 * Where and as whom a manager connects: host, port and credentials, with optional proxy, flags and
 * local address.
 */
public class ConnectionSettings {

	private String host;
	private int port;
	private String username;
	private String password;
	/**
	 * The four proxy fields are replaced together by each call to setProxyInfo, so a later call
	 * overwrites every one of them, even with nulls.
	 */
	private String proxyHost;
	private int proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	/**
	 * Zero unless setFlags is called; stored as given, with no check here.
	 */
	private int flags;
	private String localAddress;

	public ConnectionSettings(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public void setProxyInfo(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setUsersLocalInfo(String localAddress) {
		this.localAddress = localAddress;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public int getFlags() {
		return flags;
	}

	public String getLocalAddress() {
		return localAddress;
	}
}
