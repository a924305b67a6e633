/*
 * Command dispatcher for one websocket connection, bound to the viewer's view context.
 */
package com.brivimex.api.controller.handlers;

import com.brivimex.api.ApiContext;
import com.brivimex.api.handlers2.CommandDispatcher;
import com.brivimex.api.view.ViewContext;

/**
 * The dispatcher of one websocket connection: the command handlers of the server, run against the
 * API's model view provider. The view context is the one the connection's viewer shows.
 */
public class CommandExecutor extends CommandDispatcher {

	private final ViewContext viewContext;

	/**
	 * The server and the model view provider both come from the API context, so every connection's
	 * dispatcher shares them; only the view context belongs to this connection.
	 */
	public CommandExecutor(ApiContext api, ViewContext viewContext) {
		super(api.getServer(), api.getModelViewProvider());
		this.viewContext = viewContext;
	}

	public ViewContext getViewContext() {
		return viewContext;
	}
}
