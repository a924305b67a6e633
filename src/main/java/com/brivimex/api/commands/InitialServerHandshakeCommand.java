/*
 * Parameterless command registered in CommandFactory under the name
 * "initialServerHandshakeCommand".
 */
package com.brivimex.api.commands;

public class InitialServerHandshakeCommand extends ServerCommand {

	public static final String COMMAND_NAME = "initialServerHandshakeCommand";

	public InitialServerHandshakeCommand() {
		super(COMMAND_NAME);

	}


}
