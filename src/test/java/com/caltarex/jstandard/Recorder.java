/*
 * Test listener that implements each listener interface the tests use and turns every callback
 * into a Call queued in arrival order. Callbacks may come from any thread, so the thread-safe
 * queue lets test code block in next until one arrives or ten seconds pass. until gathers
 * callbacks until a set of names has all been seen, refusal checks the pattern of a request
 * rejected before it was sent, and isQuiet checks that nothing more came after a short pause.
 */
package com.caltarex.jstandard;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.ResponseEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: a listener of every kind that records the callbacks in order. */
public class Recorder implements ConnectionListener, HistoricalBarListener, HistoricalTickListener,
		AnalyticsRequestListener, ContentRequestListener, AuthTokenListener {

	/**
	 * Settings the tests connect with; DbcConnectionTest expects the events and status to report
	 * them as localhost:8000.
	 */
	public static final ConnectionSettings DEMO = new ConnectionSettings("localhost", 8000, "demo", "demo123");

	/** A callback: its name and its event. */
	public static class Call {
		public final String name;
		public final StatusEvent event;

		Call(String name, StatusEvent event) {
			this.name = name;
			this.event = event;
		}

		@Override
		public String toString() {
			return name + " " + event;
		}
	}

	/**
	 * Unbounded and thread-safe, so record never blocks the thread making the callback and next
	 * can wait for entries.
	 */
	private final LinkedBlockingQueue<Call> calls = new LinkedBlockingQueue<Call>();

	private void record(String name, StatusEvent event) {
		calls.add(new Call(name, event));
	}

	/** The next callback, waiting up to ten seconds for it. */
	public Call next() throws InterruptedException {
		// An AssertionError instead of a null return makes a missing callback fail the test after
		// ten seconds rather than pass or hang.
		Call call = calls.poll(10, TimeUnit.SECONDS);
		if (call == null) {
			throw new AssertionError("no callback came");
		}
		return call;
	}

	/**
	 * The next callbacks, up to the one by which each of the given names has come, in any order: a
	 * reply may reach its listener before onRequested does.
	 */
	public List<Call> until(String... names) throws InterruptedException {
		List<Call> seen = new ArrayList<Call>();
		List<String> awaited = new ArrayList<String>(Arrays.asList(names));
		while (!awaited.isEmpty()) {
			Call call = next();
			seen.add(call);
			// remove drops one occurrence, so a name given twice must arrive twice; calls whose
			// names were not awaited are kept in the result. For example, until("onRequested",
			// "onResponse") that receives onResponse, then onRequested returns both in that order.
			awaited.remove(call.name);
		}
		return seen;
	}

	/** The onError of a request that was not sent: it follows an ERROR onRequested, and nothing follows it. */
	public Call refusal() throws InterruptedException {
		Call requested = next();
		if (!requested.name.equals("onRequested") || requested.event.getStatusType() != StatusEnum.TYPE.ERROR) {
			throw new AssertionError("not an ERROR onRequested: " + requested);
		}
		Call error = next();
		// isQuiet sleeps 300 ms, so refusal takes at least that long and fails if anything, such
		// as an onComplete, follows the error.
		if (!error.name.equals("onError") || !isQuiet()) {
			throw new AssertionError("not an onError alone: " + error);
		}
		return error;
	}

	public boolean isQuiet() throws InterruptedException {
		// A fixed pause, after which the queue must be empty; nothing is taken from the queue.
		Thread.sleep(300);
		return calls.isEmpty();
	}

	public void onConnecting(ConnectionEvent event) { record("onConnecting", event); }
	public void onConnected(ConnectionEvent event) { record("onConnected", event); }
	public void onDisconnecting(ConnectionEvent event) { record("onDisconnecting", event); }
	public void onDisconnected(ConnectionEvent event) { record("onDisconnected", event); }
	/**
	 * Both onError overloads record the same name, so tests tell connection and request errors
	 * apart only by the event's class.
	 */
	public void onError(ConnectionEvent event) { record("onError", event); }
	public void onRequested(StatusEvent event) { record("onRequested", event); }
	public void onError(StatusEvent event) { record("onError", event); }
	public void onComplete(StatusEvent event) { record("onComplete", event); }
	/**
	 * All three onResponse overloads share one name as well.
	 */
	public void onResponse(HistoricalBarEvent event) { record("onResponse", event); }
	public void onResponse(ResponseEvent event) { record("onResponse", event); }
	public void onResponse(AuthTokenEvent event) { record("onResponse", event); }
	public void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> event) { record("onTickRecordResponse", event); }
	public void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> event) { record("onTickRecordCIDResponse", event); }
	public void onIntradayResponse(HistoricalTickEvent<HistoricalBar> event) { record("onIntradayResponse", event); }
}
