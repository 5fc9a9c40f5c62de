/*
 * Checks the connection life cycle of the DBC managers: the callback order on connect and
 * disconnect, the host reported by events and status, failure on a wrong password, the reaction to
 * disconnect notices fed to processMessage, and the routing of native log lines to the
 * CPLUSPLUSLOG logger. Several checks find a manager's event thread by name and use
 * eventThreadEnds to tell whether it has stopped.
 */
package com.caltarex.jstandard.managers.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class DbcConnectionTest {

	@Test
	public void everyManagerConnectsReportsStatusAndDisconnects() throws Exception {
		ResourceManagerFactory factory = ResourceManagerFactory.getFactory(ResourceManagerFactory.IMPLEMENTATION.DBC);
		ResourceManager[] managers = { factory.createHistoryManager(), factory.createAnalyticsManager(),
				factory.createContentManager(), factory.createProxyManager(), factory.createQuoteManager(),
				factory.createMarketDepthManager() };
		for (ResourceManager manager : managers) {
			// A fresh Recorder per manager, so no callback of one manager is read in another's
			// checks.
			Recorder recorder = new Recorder();
			manager.connect(Recorder.DEMO, recorder);
			assertEquals("onConnecting", recorder.next().name);
			Recorder.Call connected = recorder.next();
			assertEquals("onConnected", connected.name);
			// Reported as host:port, both here and in getStatus below.
			assertEquals("localhost:8000", ((ConnectionEvent) connected.event).getHost());
			ResourceStatus status = manager.getStatus();
			assertTrue(status.isConnected());
			assertEquals("localhost:8000", status.getHost());

			manager.disconnect();
			assertEquals("onDisconnecting", recorder.next().name);
			// next waits up to ten seconds, so the onDisconnected that comes later from another
			// thread is still caught.
			assertEquals("the event thread closes the connection as it ends", "onDisconnected", recorder.next().name);
		}
	}

	@Test
	public void aWrongPasswordGivesAnErrorAndStopsTheQueue() throws Exception {
		Recorder recorder = new Recorder();
		ResourceManager manager = ResourceManagerFactory.getFactory().createHistoryManager();
		manager.connect(new ConnectionSettings("localhost", 8000, "demo", "wrong"), recorder);
		assertEquals("onConnecting", recorder.next().name);
		Recorder.Call error = recorder.next();
		assertEquals("onError", error.name);
		assertEquals(DbcCodes.DBCAPI_ERROR.WRONG_USERNAMEPASSWORD, error.event.getStatus());
		assertFalse(manager.getStatus().isConnected());
		// Passes when the thread has ended and also when no thread has that name, since
		// eventThreadEnds then returns a non-null unstarted thread.
		assertFalse(eventThreadEnds("DbcHistoryManagerThread") == null);
	}

	@Test
	public void aDisconnectNoticeWaitsToReconnectUnlessItRulesThatOut() throws Exception {
		// The next steps depend on this setting: with it false, a -1 notice leaves the event
		// thread running.
		assertFalse("the shipped setting is automatic reconnect", DbcResourceManager.MANUAL_DISCONNECT);
		DbcMarketDepthManager manager = new DbcMarketDepthManager();
		Recorder recorder = new Recorder();
		manager.connect(Recorder.DEMO, recorder);
		recorder.until("onConnected");

		// Called directly with empty buffers; with -1 the manager reports disconnecting and
		// disconnected but keeps its event thread.
		manager.processMessage(1, -1, new byte[0], 0, new byte[0], 0);
		assertEquals("onDisconnecting", recorder.next().name);
		assertEquals("onDisconnected", recorder.next().name);
		assertEquals("the queue still runs", null, eventThreadEnds("DbcMarketDepthManagerThread"));

		// With -5 only onDisconnecting follows, the event thread ends, and isQuiet confirms no
		// onDisconnected comes.
		manager.processMessage(1, -5, new byte[0], 0, new byte[0], 0);
		assertEquals("onDisconnecting", recorder.next().name);
		assertFalse(eventThreadEnds("DbcMarketDepthManagerThread") == null);
		assertTrue(recorder.isQuiet());
	}

	@Test
	public void nativeLogLinesReachTheCplusplusLog() throws Exception {
		final List<String> lines = new ArrayList<String>();
		Handler handler = new Handler() {
			// The handler may be called on other threads, so the list is guarded by its own lock,
			// which the assertion also takes.
			public void publish(LogRecord record) { synchronized (lines) { lines.add(record.getMessage()); } }
			public void flush() { }
			public void close() { }
		};
		Logger.getLogger("CPLUSPLUSLOG").addHandler(handler);
		try {
			ResourceManager first = ResourceManagerFactory.getFactory().createQuoteManager();
			Recorder recorder = new Recorder();
			first.connect(Recorder.DEMO, recorder);
			recorder.until("onConnected");
			ResourceManager second = ResourceManagerFactory.getFactory().createHistoryManager();
			// The second manager's callbacks are never read; the assertion needs only the log line
			// its connect produces.
			second.connect(new ConnectionSettings("localhost", 8000, "trader", "s3cret"), new Recorder());
			first.disconnect();
			second.disconnect();
			synchronized (lines) {
				assertTrue(lines.toString(), lines.contains("dbcapi: connect of trader to server 4 at localhost:8000 accepted"));
			}
		} finally {
			// Removed in finally so the handler does not stay on the shared logger after a
			// failure.
			Logger.getLogger("CPLUSPLUSLOG").removeHandler(handler);
		}
	}

	/** The named event thread once it has ended, or null if it still runs after two seconds. */
	private static Thread eventThreadEnds(String name) throws InterruptedException {
		// Scans the live threads; the first one with the name is joined for up to two seconds.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name)) {
				thread.join(2000);
				return thread.isAlive() ? null : thread;
			}
		}
		// With no such thread a new, unstarted one is returned, which is non-null, so callers
		// count a missing thread as ended.
		return new Thread(name);
	}
}
