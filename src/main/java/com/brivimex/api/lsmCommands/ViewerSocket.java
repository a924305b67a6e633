/*
 * Websocket endpoint for viewers. Jetty's connect and close callbacks add and remove sessions, and
 * send broadcasts text to every session still open.
 */
package com.brivimex.api.lsmCommands;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

/**
 * The websocket of the viewer: keeps the viewer sessions connected to it and sends the viewer
 * commands to all of them.
 */
@WebSocket(maxTextMessageSize = 10000002)
public class ViewerSocket {

	/**
	 * A concurrent set, because connect and close callbacks can run while send iterates over it.
	 */
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

	@OnWebSocketConnect
	public void onConnect(Session session) {
		sessions.add(session);
	}

	@OnWebSocketClose
	public void onClose(Session session, int statusCode, String reason) {
		sessions.remove(session);
	}

	public boolean hasSession(Session session) {
		return sessions.contains(session);
	}

	/**
	 * True when the session is one of this socket's and still open.
	 */
	public boolean isConnected(Session session) {
		// A session can still be in the set after it stops being open, until its close callback
		// runs; that is why openness is checked as well.
		return session != null && session.isOpen() && sessions.contains(session);
	}

	/**
	 * Sends the text to every open viewer session.
	 */
	public void send(String message) throws IOException {
		// Closed sessions are skipped. An IOException from one send leaves the loop at once and
		// reaches the caller.
		for (Session session : sessions) {
			if (session.isOpen())
				session.getRemote().sendString(message);
		}
	}
}
