/*
 * Jetty WebSocket endpoint that holds the session of a connected client, sends text to it and
 * passes each incoming text message to every registered listener in the order they were added. The
 * connect callback stores the session and sets the status that checkConnection reports to "open".
 * Until a client connects, isOpen and sendMessage return false.
 */
package com.miretra.assemblies.server.websockets.bridge;

import com.miretra.logging.HeadwayLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

@WebSocket(maxTextMessageSize = 10000002)
public class IdeWebSocketBridge implements IWebSocketMandate
{
	/** the current session with a client */
	private Session session = null;
	private List<IWsListener> listeners = new ArrayList<>();
	private boolean connected = false;
	private String status = "uninitialized";

	public IdeWebSocketBridge()
	{
		super();
	}

	@Override
	public boolean isOpen()
	{
		// The session is stored only by the connect callback, so before any client connects the
		// bridge reports closed instead of failing.
		if ( session == null )
		{
			return false;
		}
		return session.isOpen();
	}

	@Override
	@OnWebSocketConnect
	public void instantiateSession(Session newSession)
	{
		session = newSession;
		HeadwayLogger.info("Session instantiated and stored --------------->");
		status = "open";
	}

	@Override
	public boolean sendMessage(String message)
	{
		if ( session == null )
		{
			HeadwayLogger.info("Ws IDE: Session is null.");
			return false;
		}


		try
		{
			// A failed send is logged and reported as false; the exception is not thrown to the
			// caller.
			session.getRemote().sendString(message);
			return true;
		}
		catch ( IOException e )
		{
			HeadwayLogger.error(e);
		}

		return false;
	}

	@Override
	@OnWebSocketMessage
	public void commandReceived(Session session, String message)
	{
		// The session argument is not used, and each listener gets the raw text unchanged.
		for ( IWsListener l : listeners )
		{
			l.dataArrived(message);
		}
	}

	@Override
	@OnWebSocketClose
	public void connectionClosed(int statusCode, String reason)
	{
		HeadwayLogger.info("Client socket connection closed");
	}

	@Override
	public synchronized String checkConnection()
	{
		return status;
	}


	@Override
	public void addWsListener(IWsListener listener)
	{
		listeners.add(listener);
	}
}
