/*
 * Exercises the DBC analytics, content and proxy managers against the server at localhost with
 * Recorder listeners. connect waits for onConnected and keeps each manager so the @After method
 * disconnects them all, even after a failed assertion. Each reply is read through answer, which
 * accepts one onRequested and the awaited callback in either order. The tests pin the JSON for
 * MSFT analytics and for a news headline, check the proxy's request count, and check refusals for
 * empty queries and for managers never connected.
 */
package com.caltarex.jstandard.managers.dbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ResponseEvent;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DbcAnalyticsContentProxyTest {

	/**
	 * Expected analytics entry for MSFT, used both alone and as the last entry of the two-symbol
	 * answer.
	 */
	private static final String MSFT = "\"MSFT\":{\"bars\":5,\"high\":376,\"low\":369,\"lastClose\":375,"
			+ "\"averageClose\":373,\"volume\":10000010}";

	private final List<ResourceManager> connected = new ArrayList<ResourceManager>();

	private <M extends ResourceManager> M connect(M manager) throws Exception {
		Recorder recorder = new Recorder();
		manager.connect(Recorder.DEMO, recorder);
		recorder.until("onConnected");
		// Added only after onConnected has come, so @After never disconnects a manager whose
		// connect failed.
		connected.add(manager);
		return manager;
	}

	@After
	public void disconnect() throws Exception {
		for (ResourceManager manager : connected) {
			manager.disconnect();
		}
	}

	private static AnalyticsRequest analytics(String query) {
		return new AnalyticsRequest(query, AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON);
	}

	private static ContentRequest content(String query) {
		return new ContentRequest(query, ContentRequest.CONTENT_REQUEST_FORMAT.JSON);
	}

	/** The callback of the given name, the only one besides onRequested; it may come before or after onRequested. */
	private static Recorder.Call answer(Recorder recorder, String name) throws Exception {
		List<Recorder.Call> calls = recorder.until("onRequested", name);
		// Exactly two callbacks: an extra one arriving before the awaited pair is complete fails
		// here.
		assertEquals(calls.toString(), 2, calls.size());
		// For [onResponse, onRequested] index 0 is chosen; for [onRequested, onResponse] index 1.
		return calls.get(calls.get(0).name.equals(name) ? 0 : 1);
	}

	private static ResponseEvent response(Recorder recorder) throws Exception {
		return (ResponseEvent) answer(recorder, "onResponse").event;
	}

	@Test
	public void analyticsAreComputedForEachQuery() throws Exception {
		AnalyticsManager manager = connect(ResourceManagerFactory.getFactory().createAnalyticsManager());
		Recorder msft = new Recorder();
		manager.request(analytics("MSFT"), msft);
		ResponseEvent answer = response(msft);
		assertEquals("{" + MSFT + "}", answer.getResponse());
		assertEquals(AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON, answer.getFormat());

		Recorder both = new Recorder();
		manager.request(analytics("IBM,MSFT"), both);
		String json = response(both).getResponse();
		// IBM comes first and MSFT last; of IBM's numbers only the bar count is pinned.
		assertTrue(json, json.startsWith("{\"IBM\":{\"bars\":80,\"high\":") && json.endsWith("," + MSFT + "}"));
	}

	@Test
	public void contentAnswersTheItemsThatMatchTheQuery() throws Exception {
		ContentManager manager = connect(ResourceManagerFactory.getFactory().createContentManager());
		Recorder recorder = new Recorder();
		manager.request(content("dividend"), recorder);
		ResponseEvent answer = response(recorder);
		assertEquals("[{\"id\":3,\"symbol\":\"IBM\",\"headline\":\"IBM raises dividend\"}]", answer.getResponse());
		assertEquals(ContentRequest.CONTENT_REQUEST_FORMAT.JSON, answer.getFormat());
	}

	@Test
	public void theProxyAnswersBothKindsOverOneConnection() throws Exception {
		ProxyManager manager = connect(ResourceManagerFactory.getFactory().createProxyManager());
		Recorder analytics = new Recorder(), content = new Recorder();
		manager.request(analytics("MSFT"), analytics);
		manager.request(content("MSFT"), content);
		assertEquals("{" + MSFT + "}", response(analytics).getResponse());
		assertTrue(response(content).getResponse().contains("MSFT reports quarterly earnings"));
		// 2 because this manager is new and sent exactly these two requests, one of each kind.
		assertEquals("both went over the one connection", 2, manager.getStatus().getRequestCount());
	}

	@Test
	public void anEmptyQueryIsAnInvalidParameterAndNoConnectionIsNotConnected() throws Exception {
		ResourceManagerFactory factory = ResourceManagerFactory.getFactory();
		AnalyticsManager analytics = connect(factory.createAnalyticsManager());
		ContentManager content = connect(factory.createContentManager());
		Recorder recorder = new Recorder();
		analytics.request(analytics(""), recorder);
		// refusal requires an ERROR onRequested, then onError and nothing after it, which is what
		// a request not sent produces.
		assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, recorder.refusal().event.getStatus());
		content.request(content(""), recorder);
		assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, recorder.refusal().event.getStatus());

		// A new manager that was never connected; it is not in the list, so @After does not
		// disconnect it.
		factory.createAnalyticsManager().request(analytics("MSFT"), recorder);
		assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, recorder.refusal().event.getStatus());
		factory.createContentManager().request(content("MSFT"), recorder);
		assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, recorder.refusal().event.getStatus());
	}

	@Test
	public void aQueryWithNoContentIsNoData() throws Exception {
		ContentManager manager = connect(ResourceManagerFactory.getFactory().createContentManager());
		Recorder recorder = new Recorder();
		manager.request(content("AAPL"), recorder);
		// A query with no matching items ends in onError with NO_DATA rather than an empty
		// response.
		assertEquals(DbcCodes.NEWSSRV_RESPONSE_ERROR.NO_DATA, answer(recorder, "onError").event.getStatus());
	}
}
