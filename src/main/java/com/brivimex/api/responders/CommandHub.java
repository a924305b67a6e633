/*
 * Thin front over the shared ResponderRegistry. Joining, leaving and broadcasting are all passed
 * on to the registry, so every hub built for the same server works on the same set of responders.
 */
package com.brivimex.api.responders;

import com.brivimex.api.ServerLifecycle;

/**
 * The open websocket connections of the command server: each connection's responder joins on
 * connect and leaves on close; broadcasts go to all of them. When the last one leaves, the server
 * stops after a grace period (see ResponderRegistry).
 */
public class CommandHub {

	private final ResponderRegistry registry;

	public CommandHub(ServerLifecycle server) {
		// The registry is obtained for the server given here; the hub keeps no state of its own
		// besides it.
		this.registry = ResponderRegistry.getInstance(server);
	}

	public ICommandResponse addResponder(ICommandResponse responder) {
		// Returns whatever the registry gives back for the registration, not necessarily the
		// argument.
		return registry.register(responder);
	}

	public void removeResponder(ICommandResponse responder) {
		registry.unregister(responder);
	}

	/**
	 * Sends the text to every open connection.
	 */
	public void send(String message) {
		registry.broadcastRaw(message);
	}

	public void broadcastUserMessage(String message) {
		// Passes through to the registry's user-message broadcast, a separate path from the raw
		// text sent by send.
		registry.broadcastUserMessage(message);
	}
}
