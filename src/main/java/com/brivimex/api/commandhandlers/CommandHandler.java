/*
 * Defines the two-step contract of a first-generation handler: a test of whether a command is of
 * its kind, then handling it against the command context and writing into the response. Handling
 * may throw CommandLineException.
 */
package com.brivimex.api.commandhandlers;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.context.CommandContext;
import com.brivimex.api.responders.ICommandResponse;
import com.miretra.util.commandLine.CommandLineException;

/**
 * One command kind of the first dispatcher generation. matches() should have no side effects,
 * because the dispatcher asks each handler in turn.
 */
public abstract class CommandHandler {

	public abstract boolean matches(ServerCommand cmd);

	/**
	 * Called only after matches() returned true for the same command.
	 */
	public abstract void handle(CommandContext context, ServerCommand cmd, ICommandResponse response) throws CommandLineException;
}
