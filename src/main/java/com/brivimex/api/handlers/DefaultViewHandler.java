/*
 * View handler of last resort: it accepts every command name and answers with the view as it now
 * stands.
 */
package com.brivimex.api.handlers;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ViewResult;

import java.util.Map;

/**
 * The fallback view handler: it renders the view as it stands for any command. Handlers built on
 * it get the exposing of the find handler for the nodes they work out.
 */
public class DefaultViewHandler extends FindByRealNameHandler {

	@Override
	public boolean handles(String command) {
		return true;
	}

	@Override
	public CommandResult perform(ServerCommand command, Map<String, String> getparams, ViewContext context) {
		// Ignores the command and passes the request parameters straight into the rendered
		// settings.
		return new ViewResult(renderView(context, getparams));
	}
}
