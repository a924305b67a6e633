/*
 * Runs a real S101Server on a free port and talks to its controller endpoint through a Jetty
 * websocket client. All tests share one server, client and session, set up once for the class.
 * Every text frame from the server is queued, and ask sends one command and takes the next queued
 * reply, so the tests rely on one reply per command, arriving in order. Expected licence errors
 * are read from S101's licence space rather than written out. The class finishes by sending the
 * stop command over the socket and waiting for the server to report itself stopped.
 */
package com.miretra.assemblies.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivimex.api.core.LicenseManager;
import com.miretra.assemblies.server.jetty.S101Server;
import com.miretra.seaview.application.S101;

import java.io.StringReader;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonObject;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The command server job: a websocket client talks to the /controller endpoint of a running
 * S101Server. Without a licence (the licence stand-in always refuses) the server still answers,
 * reports the licence error and refuses builds; the client's stop command stops it.
 */
class S101ServerTest {

	private static S101Server server;
	private static WebSocketClient client;
	private static Session session;
	/**
	 * The queue is static and unbounded, so replies from every test land in one queue, and a reply
	 * left unread would be taken by the next ask.
	 */
	private static final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

	/** One server for the class: the registry of open connections is one per process. */
	@BeforeAll
	static void connect() throws Exception {
		// Port 0 lets the server choose a free port, which getPort supplies for the connection
		// URI.
		server = new S101Server(0, System.getProperty("java.library.path"));
		client = new WebSocketClient();
		client.start();
		// connect returns a future. Waiting at most 10 seconds makes a server that never accepts
		// fail the setup instead of hanging it.
		session = client.connect(new WebSocketAdapter() {
			@Override
			public void onWebSocketText(String message) {
				replies.add(message);
			}
		}, URI.create("ws://localhost:" + server.getPort() + S101Server.CONTROLLER_PATH)).get(10, TimeUnit.SECONDS);
	}

	/** The client stops the server with its stop command; the server stops within seconds. */
	@AfterAll
	static void stop() throws Exception {
		try {
			if (session != null)
				assertEquals("Stopping S101 Server.", ask("{\"commandName\":\"stopServer\"}").getString("Stop"));
			// Polls up to 100 times at 100 ms intervals, giving the server about ten seconds to
			// finish stopping.
			for (int i = 0; i < 100 && server != null && !server.isStopped(); i++)
				Thread.sleep(100);
		} finally {
			// The client is stopped even when the stop command fails, so its threads do not
			// outlive the test class.
			if (client != null)
				client.stop();
		}
		assertTrue(server.isStopped());
	}

	private static JsonObject ask(String command) throws Exception {
		session.getRemote().sendString(command);
		// poll waits up to 30 seconds and returns null on timeout, which the next assertion turns
		// into a failure that names the command.
		String reply = replies.poll(30, TimeUnit.SECONDS);
		assertNotNull(reply, "no reply to " + command);
		return Json.createReader(new StringReader(reply)).readObject();
	}

	@Test
	void answersTheHandshakeAndReportsTheMissingLicence() throws Exception {
		assertEquals("ServerReady", ask("{\"ClientReady\":true}").getString("Status"));

		// loopbackPayload is sent and must come back unchanged, which lets a client match a reply
		// to its request.
		JsonObject licence = ask("{\"commandName\":\"checkServerLicense\",\"loopbackPayload\":\"p1\"}");
		assertEquals("checkServerLicense", licence.getString("cmdResponseFor"));
		assertEquals("p1", licence.getString("loopbackPayload"));
		assertEquals("error", licence.getString("LicenseState"));
		assertNotNull(reason());
		// startsWith rather than equals, so the server may add further text after the reason.
		assertTrue(licence.getString("LicenseError").startsWith(reason()), licence.toString());
	}

	/** Why the server's licence space refuses its feature (no licence file here). */
	private static String reason() throws Exception {
		return S101.getLicenseSpace().getError(LicenseManager.getInstance().getLicenseConfig().getPrimaryLicenseFeature(), false);
	}

	private static JsonObject refusedBuild() throws Exception {
		JsonObject reply = ask("{\"commandName\":\"build\",\"hspFile\":\"missing.hsp\",\"parsingType\":\"full\"}");
		JsonObject build = reply.getJsonObject("buildResult");
		assertNotNull(build, reply.toString());
		// A refused build is reported as already finished: percentDone is 100 and error holds the
		// same reason the licence space gives.
		assertEquals(100, build.getInt("percentDone"));
		assertEquals(reason(), build.getString("error"), reply.toString());
		return build;
	}

	@Test
	void refusesABuildWithoutALicence() throws Exception {
		refusedBuild();
	}

	/** The control panel collects its start-up build: a refused one is collected as its refusal. */
	@Test
	void collectsARefusedBuildAsItsRefusal() throws Exception {
		// The bid of the refused build names it in the collectBuild request, and the collected
		// result carries the same bid and refusal.
		int bid = refusedBuild().getInt("bid");
		JsonObject collected = ask("{\"commandName\":\"collectBuild\",\"bid\":" + bid + "}");
		assertEquals(bid, collected.getInt("bid"));
		assertEquals(reason(), collected.getString("error"));
	}
}
