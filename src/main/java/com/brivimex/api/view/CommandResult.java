/*
 * A mutable result holder with public fields that command handlers fill in; only commandName is
 * set by a constructor.
 */
package com.brivimex.api.view;

/**
 * The outcome of a command run on a view: the view model to show, or a status or error message.
 */
public class CommandResult {

	public String viewModel;
	public String status;
	public String error;
	/** The name of the command this is the result of, when known. */
	public String commandName;

	public CommandResult() {
	}

	public CommandResult(com.brivimex.api.commands.ServerCommand command) {
		// The command must not be null, because its name is read at once.
		this.commandName = command.getCommandName();
	}

	/** Adds an error message, after those added before (one per line). */
	public void addError(String message) {
		// The first call stores the message alone and later ones append after a newline, so "a"
		// then "b" gives "a\nb".
		error = error == null ? message : error + "\n" + message;
	}
}
