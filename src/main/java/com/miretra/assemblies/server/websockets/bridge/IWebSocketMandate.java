/*
 * Contract for one client link. The session arrives through instantiateSession and outgoing text
 * goes through sendMessage. Incoming messages and closes come in through commandReceived and
 * connectionClosed, and addWsListener registers who hears the messages.
 */
package com.miretra.assemblies.server.websockets.bridge;

import org.eclipse.jetty.websocket.api.Session;

/**
 * A websocket bridge between the program and one client (an IDE plug-in or the browser viewer):
 * it keeps the client's session, sends it messages and hands the client's messages to its
 * listeners.
 */
public interface IWebSocketMandate {

	boolean isOpen();

	void instantiateSession(Session session);

	/**
	 * False when no client is connected or the send failed.
	 */
	boolean sendMessage(String message);

	void commandReceived(Session session, String message);

	void connectionClosed(int statusCode, String reason);

	/**
	 * "uninitialized" until a client connects, then "open".
	 */
	String checkConnection();

	void addWsListener(IWsListener listener);
}
