/*
 * Base type for the dispatcher's handlers: accepts decides whether a command belongs to the
 * handler, and the dispatcher calls execute only after accepts returned true, passing the shared
 * model context and the response to write into.
 */
package com.brivimex.api.handlers2;

import com.miretra.util.commandLine.CommandLineException;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public abstract class CommandHandler {

    public abstract boolean accepts(ServerCommand command);

    public abstract void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) throws CommandLineException;

}
