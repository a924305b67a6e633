/*
 * Bridges the first handler generation to the current one. matches forwards to the delegate's
 * accepts and handle to its execute, passing the context, command and response through unchanged.
 * Subclasses only choose the delegate in their constructors.
 */
package com.brivimex.api.commandhandlers;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.context.CommandContext;
import com.brivimex.api.responders.ICommandResponse;
import com.miretra.util.commandLine.CommandLineException;

/**
 * A handler of this generation that carries out its commands through the handler of the current
 * generation standing at the same place in the dispatch order.
 */
abstract class DelegatingHandler extends CommandHandler {

	/**
	 * Fixed at construction; each subclass supplies a new instance of its delegate.
	 */
	private final com.brivimex.api.handlers2.CommandHandler delegate;

	protected DelegatingHandler(com.brivimex.api.handlers2.CommandHandler delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean matches(ServerCommand cmd) {
		return delegate.accepts(cmd);
	}

	@Override
	public void handle(CommandContext context, ServerCommand cmd, ICommandResponse response) throws CommandLineException {
		delegate.execute(context, cmd, response);
	}
}
