/*
 * Adapts the current-generation StopServerHandler to the first dispatcher generation, handing it
 * the server context it uses to stop the server.
 */
package com.brivimex.api.commandhandlers;

import com.brivimex.api.ServerContext;

/**
 * Ends the session: "stopServer" acknowledges the request, then stops the server.
 */
public class SessionHandler extends DelegatingHandler {

	public SessionHandler(ServerContext server) {
		super(new com.brivimex.api.handlers2.StopServerHandler(server));
	}
}
