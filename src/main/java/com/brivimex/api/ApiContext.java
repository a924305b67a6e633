/*
 * Holds the two collaborators the command API runs against, both fixed when it is built: the
 * server lifecycle and the provider of models and views, each returned unchanged by its getter.
 */
package com.brivimex.api;

import com.brivimex.api.view.ModelViewProvider;

/**
 * What the command API runs against: the server (to stop it) and the provider of the models and
 * views the commands work on.
 */
public class ApiContext {

	private final ServerLifecycle server;
	private final ModelViewProvider provider;

	public ApiContext(ServerLifecycle server, ModelViewProvider provider) {
		this.server = server;
		this.provider = provider;
	}

	public ServerLifecycle getServer() {
		return server;
	}

	public ModelViewProvider getModelViewProvider() {
		return provider;
	}
}
