/*
 * Parameterless command "listView". It is not in CommandFactory's registry, so its JSON comes back
 * as a plain ServerCommand.
 */
package com.brivimex.api.commands;

public class ListViewCommand extends ServerCommand {

	public static final String COMMAND_NAME = "listView";

	public ListViewCommand() {
		super(COMMAND_NAME);
	}

}
