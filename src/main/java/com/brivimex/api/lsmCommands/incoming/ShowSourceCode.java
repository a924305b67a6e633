/*
 * Incoming command named showSourceCode. Executing it hands the command itself to the helper
 * inherited from Command, and the responder goes unused.
 */
package com.brivimex.api.lsmCommands.incoming;

import com.brivimex.api.commands.Command;
import com.brivimex.api.commands.IExecutableCommand;
import com.brivimex.api.responders.ICommandResponse;

/**
 * Asks the IDE to show the source of an item; the installed command helper carries it out.
 */
public class ShowSourceCode extends Command implements IExecutableCommand {

	public static final String COMMAND_NAME = "showSourceCode";

	public ShowSourceCode() {
		super(COMMAND_NAME);
	}

	@Override
	public void execute(ICommandResponse responder) {
		helper.execute(this);
	}
}
