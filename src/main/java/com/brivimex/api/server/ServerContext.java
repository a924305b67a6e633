/*
 * A lazily created, process-wide singleton whose configuration is the view model manager's
 * workspace.
 */
package com.brivimex.api.server;

import com.brivimex.api.build.ViewModelManager;
import com.miretra.seaview.application.S101;
import com.miretra.util.commandLine.CommandLineException;

/**
 * The command server's own context: the application whose licence it runs under.
 */
public final class ServerContext {

	private static ServerContext instance;

	private final ViewModelManager models;

	private ServerContext(ViewModelManager models) {
		this.models = models;
	}

	public static synchronized ServerContext getInstance() throws CommandLineException {
		// The first synchronized call creates the instance; a CommandLineException from
		// ViewModelManager.getInstance leaves instance null, so the next call retries.
		if (instance == null)
			instance = new ServerContext(ViewModelManager.getInstance());
		return instance;
	}

	public S101 getConfiguration() {
		return models.getWorkspace();
	}
}
