/*
 * Exercises the dbc history manager end to end over a demo connection. Each test gets a freshly
 * connected manager from the setup method, sends a HistoricalBarRequest through a Recorder and
 * reads the recorded callbacks back in order. barsOf flattens the bars of every onResponse into
 * one list, so the assertions do not depend on how many responses carried them. Request dates and
 * expected bar dates are both parsed as UTC midnights, so they are independent of the JVM's
 * default zone.
 */
package com.caltarex.jstandard.managers.dbc;

import static org.junit.Assert.assertEquals;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DbcHistoryTest {

	/**
	 * Replaced before every test by connect and disconnected after it, so no two tests share a
	 * connection.
	 */
	private HistoryManager manager;

	@Before
	public void connect() throws Exception {
		manager = ResourceManagerFactory.getFactory().createHistoryManager();
		Recorder connection = new Recorder();
		manager.connect(Recorder.DEMO, connection);
		// Blocks until onConnected is recorded, so each test's first request is sent over a
		// connection that is already up.
		connection.until("onConnected");
	}

	@After
	public void disconnect() throws Exception {
		manager.disconnect();
	}

	/**
	 * A new SimpleDateFormat per call avoids sharing one between callers, since that class keeps
	 * mutable parsing state.
	 */
	static Date day(String date) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Without the UTC zone the parsed instant would move with the JVM's default time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(date);
	}

	/** Requests and collects the bars of every response up to onComplete. */
	private List<HistoricalBar> barsOf(String symbol, String begin, String end) throws Exception {
		Recorder recorder = new Recorder();
		manager.request(symbol, recorder, new HistoricalBarRequest(day(begin), day(end)));
		List<HistoricalBar> bars = new ArrayList<HistoricalBar>();
		// Only onResponse calls contribute bars; onRequested, onComplete and any other call in the
		// list, such as an onError, are skipped, so an error gives a shorter or empty list rather
		// than failing here.
		for (Recorder.Call call : recorder.until("onRequested", "onComplete")) {
			if (call.name.equals("onResponse")) {
				bars.addAll(((HistoricalBarEvent) call.event).getHistoricalBarList());
			}
		}
		return bars;
	}

	@Test
	public void theBarsOfTheRangeArriveWithTheirValues() throws Exception {
		// Three calendar days are asked for and three bars expected, the first dated at the range
		// start and the third at its end.
		List<HistoricalBar> bars = barsOf("IBM", "2024-01-01", "2024-01-03");
		assertEquals(3, bars.size());
		HistoricalBar first = bars.get(0);
		assertEquals(day("2024-01-01"), first.getDate());
		assertEquals(150.00, first.getOpen(), 1e-9);
		assertEquals(152.25, first.getHigh(), 1e-9);
		assertEquals(148.50, first.getLow(), 1e-9);
		assertEquals(151.00, first.getClose(), 1e-9);
		assertEquals(1000000, first.getVolume(), 1e-9);
		assertEquals(149.75, bars.get(1).getClose(), 1e-9);
		assertEquals(day("2024-01-03"), bars.get(2).getDate());
	}

	@Test
	public void aRangeLongerThanTheBufferArrivesWhole() throws Exception {
		List<HistoricalBar> bars = barsOf("IBM", "2024-01-01", "2024-12-31");
		// The count is the total over all onResponse calls that barsOf joined, so it holds whether
		// the year came in one response or several; index 79 is the last of the 80 bars.
		assertEquals(80, bars.size());
		assertEquals(188.75, bars.get(79).getClose(), 1e-9);
	}

	@Test
	public void noDataGivesAnErrorThenComplete() throws Exception {
		Recorder recorder = new Recorder();
		manager.request("IBM", recorder, new HistoricalBarRequest(day("2020-01-01"), day("2020-02-01")));
		List<Recorder.Call> calls = recorder.until("onRequested", "onComplete");
		// Dropping onRequested first leaves the error at index 0 and the completion at index 1: a
		// range without data still ends with onComplete after the NO_DATA error.
		calls.removeIf(call -> call.name.equals("onRequested"));
		assertEquals("onError", calls.get(0).name);
		assertEquals(DbcCodes.HIST_RESPONSE_ERROR.NO_DATA, calls.get(0).event.getStatus());
		assertEquals("onComplete", calls.get(1).name);
	}

	@Test
	public void aRequestThatIsNotSentGivesAnError() throws Exception {
		HistoricalBarRequest request = new HistoricalBarRequest(day("2024-01-01"), day("2024-01-03"));
		Recorder unconnected = new Recorder();
		// A manager taken from the factory but never connected refuses the request; refusal()
		// gives the error call, whose status must be NOTCONNECTED.
		ResourceManagerFactory.getFactory().createHistoryManager().request("IBM", unconnected, request);
		assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, unconnected.refusal().event.getStatus());
		Recorder refused = new Recorder();
		// An empty symbol on a connected manager is also refused; only that a refusal occurs is
		// checked here, not its status.
		manager.request("", refused, request);
		refused.refusal();
	}
}
