/*
 * Callback receiving each text message that a bridge hands to its registered listeners.
 */
package com.miretra.assemblies.server.websockets.bridge;

/**
 * Told of each text message that arrives on a websocket bridge.
 */
public interface IWsListener {

	void dataArrived(String message);
}
