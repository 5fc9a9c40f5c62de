/*
 * Runs the tick history connection against an international server, using the listener map, the
 * request map and the multi-connection holder handed to it by its creator. connect reads three
 * system properties for host, user name and password. Only when all three are set and non-empty
 * does it build new settings that keep the port, proxy, flags and local address of the given
 * settings; otherwise the given settings are used unchanged. The base class then connects with
 * this class's event id, thread name and server value.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcInternationalTickHistoryManager extends DbcTickHistoryManager {

	/**
	 * <p>
	 * Logger for this class, instantiated utilizing Apache Commons Logging.
	 * </p>
	 * 
	 */
	private static final Log log = LogFactory.getLog(DbcInternationalTickHistoryManager.class);

	private static String THREAD_NAME = DbcInternationalTickHistoryManager.class.getSimpleName()
			+ "Thread";

	private static int SERVER_TO_CONNECT = 32;

	private static String SYSTEM_INTL_HOST = "system.international.tick.hostname";

	private static String SYSTEM_INTL_USR = "system.international.tick.username";

	private static String SYSTEM_INTL_PWD = "system.international.tick.password";

	/**
	 * Sets the inherited event id to this class's simple name; connect passes that id on to the
	 * base connect.
	 */
	DbcInternationalTickHistoryManager(Map<Long, HistoricalTickListener> requestListenerList,
			Map<Long, HistoricalTickRequest> backupHistoricalTickRequestList,
			MultiTickHistoryConnections multiTickHistoryConnections) {
		super(requestListenerList, backupHistoricalTickRequestList);
		myEventId = DbcInternationalTickHistoryManager.class.getSimpleName();
		this.multiConnections = multiTickHistoryConnections;
	}

	/**
	 * <p>
	 * Initiates connection to the server, using the international host and
	 * credentials from the system properties when all of them are set.
	 * </p>
	 * 
	 */
	@Override
	public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener)
			throws ResourceManagerException {
		String systemIntlHost = System.getProperty(SYSTEM_INTL_HOST);
		String systemIntlUser = System.getProperty(SYSTEM_INTL_USR);
		String systemIntlPwd = System.getProperty(SYSTEM_INTL_PWD);
		ConnectionSettings intlConnectionSetting = null;
		// Any missing or empty property means the given settings are used as they are, including
		// their own host and credentials.
		if (systemIntlHost != null && systemIntlUser != null && systemIntlPwd != null
				&& systemIntlHost.length() > 0 && systemIntlUser.length() > 0
				&& systemIntlPwd.length() > 0) {
			// Only the host, user name and password come from the properties; the port stays that
			// of the given settings.
			intlConnectionSetting = new ConnectionSettings(systemIntlHost,
					connectionSettings.getPort(), systemIntlUser, systemIntlPwd);
			intlConnectionSetting.setProxyInfo(connectionSettings.getProxyHost(),
					connectionSettings.getProxyPort(), connectionSettings.getProxyUsername(),
					connectionSettings.getProxyPassword());
			intlConnectionSetting.setFlags(connectionSettings.getFlags());
			intlConnectionSetting.setUsersLocalInfo(connectionSettings.getLocalAddress());
		}
		if (intlConnectionSetting == null) {
			intlConnectionSetting = connectionSettings;
		}
		super.connect(myEventId, THREAD_NAME, SERVER_TO_CONNECT, intlConnectionSetting,
				connectionListener);
	}
}
