/*
 * Runs the library end to end as a caller would: it connects a history manager from the default
 * factory, requests daily bars of IBM and prints them, then connects an authentication manager
 * from the LIGHTWEIGHT factory and prints the tokens it returns. Each step waits on a semaphore
 * that onConnected and onComplete release, so the next call is made only after the previous one
 * has answered or ten seconds have passed. With no argument an auth HTTP server is started and
 * stopped at the end; otherwise the first argument is taken as the port.
 */
package com.caltarex.jstandard.example;

import auth.AuthServer;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * How a caller uses the library: daily bars of IBM from a DBC history manager, then the tokens of
 * a lightweight sign-in. Against the stand-ins it runs with {@code mvn -B -q test-compile exec:java};
 * the sign-in service is started on a free port unless a port is given as the argument.
 */
public class Example implements ConnectionListener, HistoricalBarListener, AuthTokenListener {

	/**
	 * Starts with no permits, so each await blocks until a callback releases one; exactly one
	 * release is expected per awaited step.
	 */
	private final Semaphore done = new Semaphore(0);

	public static void main(String[] args) throws Exception {
		Example example = new Example();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// UTC so the parsed day boundaries do not depend on the machine's time zone.
		day.setTimeZone(TimeZone.getTimeZone("UTC"));

		HistoryManager history = ResourceManagerFactory.getFactory().createHistoryManager();
		history.connect(new ConnectionSettings("localhost", 8000, "demo", "demo123"), example);
		example.await();
		history.request("IBM", example, new HistoricalBarRequest(day.parse("2024-01-01"), day.parse("2024-01-05")));
		// Waits for onComplete; onResponse releases nothing.
		example.await();
		history.disconnect();

		// Port 0 lets the system choose a free port, which is read back from the server's address
		// on the next line.
		HttpServer server = args.length > 0 ? null : AuthServer.start(0);
		int port = server == null ? Integer.parseInt(args[0]) : server.getAddress().getPort();
		AuthenticationManager authentication = ResourceManagerFactory.getFactory("LIGHTWEIGHT").createAuthenticationManager();
		authentication.connect(new ConnectionSettings("localhost", port, "demo", "demo123"), example);
		example.await();
		authentication.request(example, new AuthenticationRequest());
		example.await();
		authentication.disconnect();
		if (server != null) {
			server.stop(0);
		}
	}

	private void await() throws InterruptedException {
		// The timeout turns a missing callback into an exception instead of a hang.
		if (!done.tryAcquire(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("no answer within ten seconds");
		}
	}

	public void onConnecting(ConnectionEvent event) {
	}

	public void onConnected(ConnectionEvent event) {
		// The host is printed only when the event carries one.
		System.out.println(event.getSource() + " connected" + (event.getHost() == null ? "" : " to " + event.getHost()));
		done.release();
	}

	public void onDisconnecting(ConnectionEvent event) {
	}

	public void onDisconnected(ConnectionEvent event) {
		System.out.println(event.getSource() + " disconnected");
	}

	public void onError(ConnectionEvent event) {
		System.out.println("connection error: " + event.getStatus());
	}

	public void onRequested(StatusEvent event) {
	}

	public void onResponse(HistoricalBarEvent event) {
		for (HistoricalBar bar : event.getHistoricalBarList()) {
			// %tF prints the bar date as year-month-day; volume is printed with no decimals.
			System.out.printf("%s %tF open %.2f high %.2f low %.2f close %.2f volume %.0f%n", bar.getSymbol(),
					bar.getDate(), bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose(), bar.getVolume());
		}
	}

	public void onResponse(AuthTokenEvent event) {
		for (String token : event.getAuthTokens()) {
			System.out.println("token " + token);
		}
	}

	public void onError(StatusEvent event) {
		System.out.println("request error: " + event.getStatus());
	}

	/**
	 * If a request ends in onError with no onComplete, the matching await fails after ten seconds.
	 */
	public void onComplete(StatusEvent event) {
		done.release();
	}
}
