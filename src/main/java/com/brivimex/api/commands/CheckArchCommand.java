/*
 * Deprecated command named "check_architecture" with no parameters. It is not in CommandFactory's
 * registry, so its JSON comes back as a plain ServerCommand.
 */
package com.brivimex.api.commands;

@Deprecated
public class CheckArchCommand extends ServerCommand {

	public static final String COMMAND_NAME = "check_architecture";

	public CheckArchCommand() {
		super(COMMAND_NAME);
	}

}
