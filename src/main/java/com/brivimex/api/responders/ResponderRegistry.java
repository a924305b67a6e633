/*
 * Singleton that forwards every ICommandResponse call to each registered responder, looping over a
 * copy of the shared set taken under its lock, so a registration made during a broadcast does not
 * disturb the loop. Unregistering logs the remaining responders and, while the server runs, blocks
 * the caller five seconds and stops the server if the set is still empty. User messages are
 * wrapped in a hand-built JSON object with the text escaped.
 */
package com.brivimex.api.responders;

import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.ServerLifecycle;

import java.util.HashSet;

public class ResponderRegistry implements ICommandResponse{
	
	private static ResponderRegistry instance = null;
	private static HashSet<ICommandResponse> responders= new HashSet<ICommandResponse>();
	/**
	 * May be null, in which case shutdownIfIdle never stops anything.
	 */
	private final ServerLifecycle server;
	
	/**
	 * Only the first call's server is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static ResponderRegistry getInstance(ServerLifecycle server)
	{
		if(instance==null)
			instance = new ResponderRegistry(server);
		return instance;
	}
	
	private ResponderRegistry(ServerLifecycle server)
	{
		this.server = server;
	}

	private synchronized boolean hasNoResponders()
	{
		synchronized (responders)
		{
			return responders.isEmpty();
		}
	}
	
	// Copy of the current responders, taken under the lock so callers can iterate safely
	private static HashSet<ICommandResponse> snapshot()
	{
		synchronized (responders)
		{
			return new HashSet<ICommandResponse>(responders);
		}
	}
	
	/**
	 * Returns its argument so a caller can register and keep the reference in one step; adding a
	 * responder already present leaves the set unchanged.
	 */
	public ICommandResponse register(ICommandResponse responder)
	{
		synchronized (responders)
		{
			responders.add(responder);
		}
		HeadwayLogger.info("    Responder born: "+(responder.toString()));
		return(responder);
	}
	
	/**
	 * A responder that was never registered is still logged as closed and still triggers the idle
	 * check.
	 */
	public void unregister(ICommandResponse responder)
	{
		synchronized (responders)
		{
			if(responders.contains(responder))
					   responders.remove(responder);
		}
		HeadwayLogger.info("    Responder closed: "+(responder.toString()));
		if(hasNoResponders())
			HeadwayLogger.info(" No responders open.");
		else
		{
			for (ICommandResponse oneResp : snapshot())
			 HeadwayLogger.info("Responder open: "+oneResp.toString());
		}
		// Runs on the caller's thread, so unregister does not return until the five-second wait is
		// over.
		shutdownIfIdle();
	}
	
	@Override
	public void add(String name, int value) {
		for (ICommandResponse oneResp : snapshot())
		{
			oneResp.add(name, value);
		}
	}
	
	@Override
	public void add(String name, String value) {
		for (ICommandResponse oneResp : snapshot())
		{
			oneResp.add(name, value);
		}
	}

	
	@Override
	public void error(String errMsg) {
		for (ICommandResponse oneResp : snapshot())
		{
			oneResp.error(errMsg);
		}
	}
	
	/**
	 * Same path as broadcast: every responder receives send(String) with the raw text.
	 */
	@Override
	public void send(String oneStr)
	{
		broadcastRaw(oneStr);
	}	
	
	@Override
	public void send() {
		// Each responder sends its own accumulated pairs; the log line is written after that
		// responder's send returns.
		for (ICommandResponse oneResp : snapshot())
		{
			oneResp.send();
			HeadwayLogger.info("    Broadcasting to: "+(oneResp.toString()));
		}
	}
	
	public void broadcastRaw(String message)
	{
		for (ICommandResponse oneResp : snapshot())
		{
			oneResp.send(message);
			HeadwayLogger.info("    Broadcasting to: "+(oneResp.toString()));
		}
	}
	
	// Waits a while and stops the server if no responder is left
	private void shutdownIfIdle()
	{
		if (null != server && !server.isStopped())
		{
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) { e.printStackTrace(); }
			// Checked again after the wait, so a responder registered during those five seconds
			// keeps the server running.
			if (hasNoResponders())
			{
				try {
					HeadwayLogger.info("SHUTTING DOWN S101 CORE SERVER. No open connections for timeout period.");
					server.stop();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		  
	}
	
	public void broadcast(String message)
	{
		broadcastRaw(message);
	}

	@Override
	public void broadcastUserMessage(String userMsg) {
		// For the text Say "hi" this sends {"kind":"userMessage","message":"Say \"hi\""}; a null
		// text becomes the string "null" inside the quotes.
		broadcastRaw("{\"kind\":\"userMessage\",\"message\":\""+escapeJson(userMsg)+"\"}");
		
	}
	
	// Escapes characters that would otherwise break the hand-built JSON string
	private static String escapeJson(String text)
	{
		if (text == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (char ch : text.toCharArray())
		{
			switch (ch)
			{
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (ch < 0x20)
					sb.append(String.format("\\u%04x", (int) ch));
				else
					sb.append(ch);
			}
		}
		return sb.toString();
	}
	
}
