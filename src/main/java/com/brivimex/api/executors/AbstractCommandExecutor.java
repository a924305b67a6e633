/*
 * Base for command executors: subclasses say in accepts which ServerCommand types they handle and
 * override execute to build a CommandResponse.
 */
package com.brivimex.api.executors;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.command.CommandHandler;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

public abstract class AbstractCommandExecutor extends CommandHandler {

	public AbstractCommandExecutor() {
		super();
	}

	abstract public boolean accepts(ServerCommand command);

	/**
	 * Fallback for executors that do not override it: it logs the command name as unimplemented
	 * and returns null rather than a response.
	 */
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		HeadwayLogger.info(" unimplemented command: " + command.getCommandName());
		return null;
	}
	
	public boolean isAvailable() {
		return true;
	}
	

}
