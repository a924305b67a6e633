package com.brivimex.api.responders;

/**
 * Sends command responses back to web socket clients.
 */
public interface ICommandResponse {
	
	/**
	 * Adds a string key and int value to be sent with this response
	 */
	public void add(String name, int value);
	
	/**
	 * Sends the key/value pairs added to this response
	 */
	public void send();
	
	/**
	 * sends a single raw string to the client.
	 */
	public void send(String oneStr);
	
	/**
	 * Sends an error string to the client.
	 */
	public void error(String errMsg);
	
	/**
	 * Adds a string key and string value to be sent with this response
	 */
	public void add(String name, String value);
	
	/**
	 * Sends message to every registered client, not just this one.
	 */
	public void broadcast(String message);
	
	/**
	 * Sends userMsg to every registered client as a user message.
	 */
	public void broadcastUserMessage(String userMsg);
}
