/*
 * Deprecated handler for isolate-by-id: perform ignores the command and its parameters and only
 * returns the current view rendered by renderView, applying no change of its own.
 */
package com.brivimex.api.handlers;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ViewResult;

import java.util.Map;

@Deprecated
public class IsolateByIdHandler extends ViewHandler {

	public static String commandName = "isolate-by-id";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command, Map<String, String> getparams, ViewContext context) {
		return new ViewResult(renderView(context, getparams));
	}

}
