/*
 * Checks that CommandHub delivers each message only to the responders registered when it is sent.
 * Two recording responders are added, a message is sent, one responder is removed and a second
 * message sent. Each recorder's list therefore shows exactly which sends it was present for. The
 * hub is built over a server that reports itself stopped.
 */
package com.miretra.assemblies.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivimex.api.ServerLifecycle;
import com.brivimex.api.responders.CommandHub;
import com.brivimex.api.responders.ICommandResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The hub of open connections: what is sent reaches the connections open at that time.
 */
class CommandHubTest {

	@Test
	void broadcastsReachOnlyOpenConnections() {
		CommandHub hub = new CommandHub(new StoppedServer());
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		hub.addResponder(a);
		hub.addResponder(b);
		hub.send("{\"kind\":\"one\"}");
		hub.removeResponder(a);
		hub.send("{\"kind\":\"two\"}");
		// b is removed too, so the hub has no connections left when the test ends.
		hub.removeResponder(b);
		// a was removed before the second send, so it holds only the first message, while b holds
		// both in sending order.
		assertEquals(List.of("{\"kind\":\"one\"}"), a.sent);
		assertEquals(List.of("{\"kind\":\"one\"}", "{\"kind\":\"two\"}"), b.sent);
	}

	/** A server already stopped, so closing the last connection does not wait to stop it. */
	private static final class StoppedServer implements ServerLifecycle {
		public int getPort() {
			return 0;
		}

		public boolean isStopped() {
			return true;
		}

		public void stop() {
		}
	}

	/**
	 * Only send(String) records anything; every other response method does nothing, so each list
	 * holds just the text the hub sent.
	 */
	private static final class Recorder implements ICommandResponse {
		final List<String> sent = new ArrayList<>();

		public void add(String name, int value) {
		}

		public void add(String name, String value) {
		}

		public void send() {
		}

		public void send(String text) {
			sent.add(text);
		}

		public void error(String errMsg) {
		}

		public void broadcast(String message) {
		}

		public void broadcastUserMessage(String userMsg) {
		}
	}
}
