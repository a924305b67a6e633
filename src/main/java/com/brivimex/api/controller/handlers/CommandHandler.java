/*
 * Abstract base for controller command handlers. canHandle decides whether a handler takes a
 * command; handle then runs that command on the viewer's view context and answers through the
 * response.
 */
package com.brivimex.api.controller.handlers;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.responders.ICommandResponse;
import com.brivimex.api.view.ViewContext;

/**
 * One command kind of the controller: whether it takes a command, and carrying it out on the
 * viewer's context, answering through the response.
 */
public abstract class CommandHandler {

	public abstract boolean canHandle(ServerCommand command);

	public abstract void handle(ViewContext context, ServerCommand command, ICommandResponse response);
}
