/*
 * Parameterless command registered in CommandFactory under the name "createView".
 */
package com.brivimex.api.commands;

public class CreateViewCommand extends ServerCommand {

	public static final String COMMAND_NAME = "createView";

	public CreateViewCommand() {
		super(COMMAND_NAME);
	}

}
