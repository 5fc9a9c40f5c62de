/*
 * Exercises the lightweight authentication and quote managers against a local HTTP sign-in server
 * that is started on a free port before each test and stopped after it. authenticate connects a
 * fresh authentication manager, sends one AuthenticationRequest, returns the calls after
 * onRequested up to onComplete and checks that nothing follows them. errorOf expects exactly
 * onError then onComplete and returns the error's status. Some tests stop that server and start
 * one through serve that answers every request with a fixed body, to check an indented reply, an
 * unreachable port and a non-XML reply.
 */
package com.caltarex.jstandard.managers.lightweight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import auth.AuthServer;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LightWeightAuthenticationTest {

	/**
	 * Reassigned by serve, so the teardown stops whichever server was started last.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; tests read the actual port back through
		// getAddress().getPort().
		server = AuthServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ConnectionSettings settings(int port, String user, String password) {
		return new ConnectionSettings("localhost", port, user, password);
	}

	/** Authenticates and gives the callbacks other than onRequested, up to onComplete. */
	private static List<Recorder.Call> authenticate(ConnectionSettings settings) throws Exception {
		AuthenticationManager manager = ResourceManagerFactory.getFactory("LIGHTWEIGHT").createAuthenticationManager();
		manager.connect(settings, new Recorder());
		Recorder recorder = new Recorder();
		manager.request(recorder, new AuthenticationRequest());
		List<Recorder.Call> calls = new ArrayList<Recorder.Call>();
		for (Recorder.Call call : recorder.until("onRequested", "onComplete")) {
			if (!call.name.equals("onRequested")) {
				calls.add(call);
			}
		}
		assertTrue(recorder.isQuiet());
		return calls;
	}

	private static Object errorOf(List<Recorder.Call> calls) {
		assertEquals(2, calls.size());
		assertEquals("onError", calls.get(0).name);
		assertEquals("onComplete always ends the request", "onComplete", calls.get(1).name);
		return calls.get(0).event.getStatus();
	}

	@Test
	public void aUserGetsTheTokensOfTheReply() throws Exception {
		List<Recorder.Call> calls = authenticate(settings(server.getAddress().getPort(), "trader", "s3cret"));
		assertEquals("onResponse", calls.get(0).name);
		// The expected token is derived the same way as in AuthServer, a name-based UUID of
		// "token:" followed by the user name, so it is computed rather than written out.
		String token = UUID.nameUUIDFromBytes("token:trader".getBytes(StandardCharsets.UTF_8)).toString();
		assertArrayEquals(new String[] { token }, ((AuthTokenEvent) calls.get(0).event).getAuthTokens());
		assertEquals("onComplete", calls.get(1).name);

		server.stop(0);
		// The same token inside an XML body with line breaks and indentation must still parse to
		// exactly that one token.
		serve("<auth>\n  <authtoken>" + token + "</authtoken>\n</auth>\n");
		calls = authenticate(settings(server.getAddress().getPort(), "trader", "s3cret"));
		assertArrayEquals("an indented reply", new String[] { token }, ((AuthTokenEvent) calls.get(0).event).getAuthTokens());
	}

	/** Replaces the stand-in by a server that answers every sign-in with the given body. */
	private void serve(String reply) throws Exception {
		// Binds a new server on a free port; every request under /auth gets status 200 with the
		// given body, whatever its credentials.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/auth", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@Test
	public void wrongCredentialsNoServerAndNoXmlGiveTheirErrors() throws Exception {
		int port = server.getAddress().getPort();
		// A known user with a wrong password gets the exception reply, reported as
		// WRONG_USERNAMEPASSWORD.
		assertEquals(LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD, errorOf(authenticate(settings(port, "trader", "wrong"))));

		server.stop(0);
		// The port of the stopped server is reused, so nothing answers there and the error is
		// CONNECTION.
		assertEquals(LightWeightCodes.LWAPI_ERROR.CONNECTION, errorOf(authenticate(settings(port, "trader", "s3cret"))));

		serve("signed in");
		// A 200 reply whose body is not XML is reported as PARSE.
		assertEquals(LightWeightCodes.LWAPI_ERROR.PARSE, errorOf(authenticate(settings(server.getAddress().getPort(), "trader", "s3cret"))));
	}

	@Test
	public void theQuoteManagerConnectsAndDisconnects() throws Exception {
		QuoteManager manager = ResourceManagerFactory.getFactory("LIGHTWEIGHT").createQuoteManager();
		Recorder recorder = new Recorder();
		manager.connect(settings(server.getAddress().getPort(), "demo", "demo123"), recorder);
		// Connecting gives exactly onConnecting then onConnected, in that order, before connect's
		// result is checked through getStatus.
		assertEquals("onConnecting", recorder.next().name);
		assertEquals("onConnected", recorder.next().name);
		assertTrue(manager.getStatus().isConnected());
		assertEquals("localhost", manager.getStatus().getHost());
		manager.disconnect();
		// Disconnecting mirrors it with onDisconnecting then onDisconnected, after which the
		// status no longer reports connected.
		assertEquals("onDisconnecting", recorder.next().name);
		assertEquals("onDisconnected", recorder.next().name);
		assertFalse(manager.getStatus().isConnected());
	}
}
