/*
 * Empty command registered in CommandFactory under the name "actions", with no parameters of its
 * own.
 */
package com.brivimex.api.commands;

public class ActionsCommand extends ServerCommand {
	
	public static final String COMMAND_NAME = "actions";

	public ActionsCommand() {
		super(COMMAND_NAME);
	}

}
