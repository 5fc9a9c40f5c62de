/*
 * Exercises the dbc tick history manager over the demo connection and, for international symbols,
 * a second connection configured through system properties. Each test connects the manager itself,
 * sends a HistoricalTickRequest through a Recorder and reads the callbacks back. recordsOf keeps
 * the records of the one callback the request is expected to answer on and fails on any call other
 * than it, onRequested and onComplete. Tick, CID and intraday requests each answer on their own
 * callback, and long replies are checked to arrive in parts with only the last flagged last. Times
 * are parsed as UTC.
 */
package com.caltarex.jstandard.managers.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DbcTickHistoryTest {

	/**
	 * Stays null until connect or connectWithInternationalAccount runs; disconnect checks for null
	 * so a test that never assigned it does not fail in teardown.
	 */
	private TickHistoryManager manager;

	/**
	 * JUnit makes a new instance per test, so each test gets its own Recorder for the connection
	 * callbacks and can read onConnected or onError from it after connecting.
	 */
	private Recorder connection = new Recorder();

	/** Connects the manager and gives the connection's callbacks up to onConnected. */
	private List<Recorder.Call> connect() throws Exception {
		manager = ResourceManagerFactory.getFactory().createTickHistoryManager();
		manager.connect(Recorder.DEMO, connection);
		return connection.until("onConnected");
	}

	/** Connects the manager with the international server's host and account set as system properties. */
	private void connectWithInternationalAccount(ConnectionSettings settings) throws Exception {
		// The properties are set before the manager is created and connected, and the finally
		// block clears them whether connect returns or throws, so they do not carry over into
		// later tests in the same JVM.
		System.setProperty("system.international.tick.hostname", "international");
		System.setProperty("system.international.tick.username", "trader");
		System.setProperty("system.international.tick.password", "s3cret");
		manager = ResourceManagerFactory.getFactory().createTickHistoryManager();
		try {
			manager.connect(settings, connection);
		} finally {
			System.clearProperty("system.international.tick.hostname");
			System.clearProperty("system.international.tick.username");
			System.clearProperty("system.international.tick.password");
		}
	}

	@After
	public void disconnect() throws Exception {
		if (manager != null) {
			manager.disconnect();
		}
	}

	/**
	 * Like the date parser of the history test but with seconds; a string without a zone is read
	 * as UTC.
	 */
	static Date time(String time) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(time);
	}

	/** Sends the request and collects every record of every response up to onComplete. */
	private List<Object> recordsOf(String symbol, HistoricalTickRequest request, String callback) throws Exception {
		Recorder recorder = new Recorder();
		manager.request(symbol, recorder, request);
		List<Object> records = new ArrayList<Object>();
		for (Recorder.Call call : recorder.until("onRequested", "onComplete")) {
			if (call.name.equals(callback)) {
				records.addAll(((HistoricalTickEvent<?>) call.event).getHistoricalTickList());
			} else {
				// Any other call, for example an onError or records on a different callback, fails
				// the test with the call's text instead of being silently skipped.
				assertTrue(call.toString(), call.name.equals("onRequested") || call.name.equals("onComplete"));
			}
		}
		return records;
	}

	@Test
	public void plainTicksArriveAsTradesAndQuotes() throws Exception {
		connect();
		List<Object> ticks = recordsOf("IBM", new HistoricalTickRequest(HistoricalTickRequest.PERIOD.TICK,
				time("2024-01-02T14:30:00"), time("2024-01-02T14:31:00")), "onTickRecordResponse");
		// A one-minute range is expected to give four records in order; each record's TYPE says
		// which value class its getValue returns, a quote here and a trade at index 2.
		assertEquals(4, ticks.size());
		HistoricalTickRecord<?> quote = (HistoricalTickRecord<?>) ticks.get(0);
		assertEquals(HistoricalTickRecord.TYPE.QUOTE, quote.getType());
		assertEquals(time("2024-01-02T14:30:00"), quote.getTime());
		QuoteTickRecord quoteValue = (QuoteTickRecord) quote.getValue();
		assertEquals(160.05, quoteValue.getAskPrice(), 1e-9);
		assertEquals(159.95, quoteValue.getBidPrice(), 1e-9);
		assertEquals(200, quoteValue.getBidSize());
		assertEquals("ARC", quoteValue.getBidExchange());
		HistoricalTickRecord<?> trade = (HistoricalTickRecord<?>) ticks.get(2);
		assertEquals(HistoricalTickRecord.TYPE.TRADE, trade.getType());
		TradeTickRecord tradeValue = (TradeTickRecord) trade.getValue();
		assertEquals(160.20, tradeValue.getPrice(), 1e-9);
		assertEquals(200, tradeValue.getVolume());
		// The total volume is larger than this trade's own volume, so the two getters are checked
		// as separate fields.
		assertEquals(300, tradeValue.getTotalVolume());
		assertEquals("NYS", tradeValue.getExchange());
	}

	@Test
	public void cidTicksCarryTradesQuotesAndInfo() throws Exception {
		connect();
		HistoricalTickRequest request = new HistoricalTickRequest(HistoricalTickRequest.PERIOD.TICK,
				time("2024-01-02T14:34:00"), time("2024-01-02T14:34:40"));
		// With the CID option the records come on onTickRecordCIDResponse rather than
		// onTickRecordResponse; recordsOf fails if they arrive on the other callback.
		request.getOptions().add(HistoricalTickRequest.OPTION.CID);
		List<Object> ticks = recordsOf("IBM", request, "onTickRecordCIDResponse");
		assertEquals(3, ticks.size());
		assertEquals(HistoricalTickRecord.TYPE.QUOTE, ((HistoricalTickRecord<?>) ticks.get(0)).getType());
		HistoricalTickRecord<?> info = (HistoricalTickRecord<?>) ticks.get(1);
		assertEquals(HistoricalTickRecord.TYPE.INFO, info.getType());
		// An INFO record's value is read as a TradeTickRecord, here for its price.
		assertEquals(160.30, ((TradeTickRecord) info.getValue()).getPrice(), 1e-9);
		HistoricalTickRecord<?> trade = (HistoricalTickRecord<?>) ticks.get(2);
		assertEquals(HistoricalTickRecord.TYPE.TRADE, trade.getType());
		assertEquals(1400, ((TradeTickRecord) trade.getValue()).getVolume());
	}

	@Test
	public void intradayBarsAreComputedFromTheTradesWithTheirMetadata() throws Exception {
		connect();
		HistoricalTickRequest request = new HistoricalTickRequest(HistoricalTickRequest.PERIOD.INTRADAY,
				time("2024-01-02T14:30:00"), time("2024-01-02T14:32:30"));
		// With a bar length of 2 and a range from 14:30:00 to 14:32:30, two bars come back: one
		// starting at 14:30:00 and a last one that ends with a partial last tick at 14:32:20.
		request.setIntradayBarLength(2);
		// Each option adds an entry under the matching RESPONSE_METADATA_OPTION key of a bar's
		// response metadata, read from the bars below.
		request.getOptions().add(HistoricalTickRequest.OPTION.BASE_PRICE);
		request.getOptions().add(HistoricalTickRequest.OPTION.PRICE_ADJUST);
		request.getOptions().add(HistoricalTickRequest.OPTION.LASTTIC);
		List<Object> bars = recordsOf("IBM", request, "onIntradayResponse");
		assertEquals(2, bars.size());
		IntradayHistoricalBar first = (IntradayHistoricalBar) bars.get(0);
		assertEquals(2, first.getBarLength());
		assertEquals(time("2024-01-02T14:30:00"), first.getDate());
		assertEquals(160.10, first.getOpen(), 1e-9);
		assertEquals(160.50, first.getHigh(), 1e-9);
		assertEquals(160.10, first.getLow(), 1e-9);
		assertEquals(160.50, first.getClose(), 1e-9);
		assertEquals(1200, first.getVolume(), 1e-9);
		// Only the last bar, cut off by the end of the range, is expected to carry a partial last
		// tick; the first has none.
		assertNull(first.getPartialLastTick());
		assertEquals(160.10, (Double) first.getResponseMetaData().get(HistoricalBar.RESPONSE_METADATA_OPTION.BASE_PRICE).getValue(), 1e-9);
		PriceVolumeAdjustmentRecord adjustment = (PriceVolumeAdjustmentRecord) first.getResponseMetaData()
				.get(HistoricalBar.RESPONSE_METADATA_OPTION.PRICE_ADJUST).getValue();
		// The adjustment is dated at the day's midnight UTC, not at the time of a tick.
		assertEquals(time("2024-01-02T00:00:00"), adjustment.getDate());
		assertEquals(0.5, adjustment.getPriceAdjustment(), 1e-9);
		assertEquals(2, adjustment.getVolumeAdjustment(), 1e-9);

		IntradayHistoricalBar last = (IntradayHistoricalBar) bars.get(1);
		assertEquals(160.70, last.getClose(), 1e-9);
		assertEquals(700, last.getVolume(), 1e-9);
		assertEquals(time("2024-01-02T14:32:20"), last.getPartialLastTick().getTime());
		assertEquals(160.70, last.getPartialLastTick().getPrice(), 1e-9);
		assertTrue(last.getResponseMetaData().containsKey(HistoricalBar.RESPONSE_METADATA_OPTION.LASTTIC));
	}

	/** Asks for the symbol's ticks of the whole day and checks that only the expected last part is flagged last. */
	private void assertContinued(String symbol, int expectedParts, int expectedTicks) throws Exception {
		Recorder recorder = new Recorder();
		manager.request(symbol, recorder, new HistoricalTickRequest(HistoricalTickRequest.PERIOD.TICK,
				time("2024-01-02T00:00:00"), time("2024-01-03T00:00:00")));
		int parts = 0, ticks = 0;
		for (Recorder.Call call : recorder.until("onRequested", "onComplete")) {
			if (call.name.equals("onTickRecordResponse")) {
				HistoricalTickEvent<?> event = (HistoricalTickEvent<?>) call.event;
				ticks += event.getHistoricalTickList().size();
				// ++parts == expectedParts makes only the final part true: with 3 expected, parts
				// 1 and 2 must report false and part 3 true.
				assertEquals(++parts == expectedParts, event.isLastHistoricalTickList());
			}
		}
		// Catches a reply that stops early; an extra part would already have failed the flag check
		// above.
		assertEquals(expectedParts, parts);
		assertEquals(expectedTicks, ticks);
	}

	@Test
	public void aReplyWithMoreDataIsContinuedUntilTheLastPart() throws Exception {
		connect();
		// A whole day of this symbol is expected as 45 ticks split over 3 parts.
		assertContinued("IBM", 3, 45);
	}

	@Test
	public void anInternationalReplyIsContinuedOverTheInternationalConnection() throws Exception {
		connect();
		// The international symbol is requested after the plain connect and still has to arrive in
		// 2 parts with 25 ticks in total.
		assertContinued("VOD.L", 2, 25);
	}

	@Test
	public void internationalSymbolsAreServedOverTheSecondConnection() throws Exception {
		connectWithInternationalAccount(Recorder.DEMO);
		// The host of the last onConnected event must name both the demo host and the
		// international host, and isQuiet shows that nothing, not even a second onConnected,
		// follows it.
		List<Recorder.Call> calls = connection.until("onConnected");
		String hosts = ((ConnectionEvent) calls.get(calls.size() - 1).event).getHost();
		assertTrue(hosts, hosts.contains("localhost:8000") && hosts.contains("international:8000"));
		assertTrue("onConnected comes once", connection.isQuiet());
		List<Object> ticks = recordsOf("VOD.L", new HistoricalTickRequest(HistoricalTickRequest.PERIOD.TICK,
				time("2024-01-02T09:00:00"), time("2024-01-02T09:01:00")), "onTickRecordResponse");
		assertEquals(3, ticks.size());
		assertEquals(70.50, ((TradeTickRecord) ((HistoricalTickRecord<?>) ticks.get(2)).getValue()).getPrice(), 1e-9);
	}

	@Test
	public void anEmptySymbolOrNoConnectionIsNotConnected() throws Exception {
		HistoricalTickRequest request = new HistoricalTickRequest(HistoricalTickRequest.PERIOD.TICK,
				time("2024-01-02T14:30:00"), time("2024-01-02T14:31:00"));
		// Created before connect() and never connected, so it differs from the field that teardown
		// disconnects.
		TickHistoryManager unconnected = ResourceManagerFactory.getFactory().createTickHistoryManager();
		connect();
		// Both the never-connected manager and an empty symbol on a connected manager are refused
		// with the same NOTCONNECTED status.
		for (Recorder.Call error : new Recorder.Call[] { notSent(unconnected, "IBM", request),
				notSent(manager, "", request) }) {
			assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, error.event.getStatus());
		}
	}

	@Test
	public void aRequestThatTheNativeCallRefusesGivesAnError() throws Exception {
		connect();
		HistoricalTickRequest request = new HistoricalTickRequest(HistoricalTickRequest.PERIOD.INTRADAY,
				time("2024-01-02T14:30:00"), time("2024-01-02T14:32:30"));
		// A bar length of 0 gets the intraday request refused with INVALID_PARAM instead of
		// answered.
		request.setIntradayBarLength(0);
		assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, notSent(manager, "IBM", request).event.getStatus());
	}

	@Test
	public void anErrorStoredWhileTheOtherConnectionWaitsIsReported() throws Exception {
		// The international properties are set, but the main settings carry a wrong password; the
		// manager must still report WRONG_USERNAMEPASSWORD as the last connection call up to
		// onError.
		connectWithInternationalAccount(new ConnectionSettings("localhost", 8000, "demo", "wrong"));
		List<Recorder.Call> calls = connection.until("onError");
		assertEquals(DbcCodes.DBCAPI_ERROR.WRONG_USERNAMEPASSWORD, calls.get(calls.size() - 1).event.getStatus());
	}

	/**
	 * Sends one request and returns its refusal call for the caller to check the status.
	 */
	private static Recorder.Call notSent(TickHistoryManager manager, String symbol, HistoricalTickRequest request)
			throws Exception {
		Recorder recorder = new Recorder();
		manager.request(symbol, recorder, request);
		return recorder.refusal();
	}
}
