package com.brivimex.api.commands;

/**
 * Command to stop the server.
 */
public class StopServerCommand extends ServerCommand {

	public static final String COMMAND_NAME = "stopServer";

	/**
	 * There are no options, so the command name alone makes up the request.
	 */
	public StopServerCommand() {
		super(COMMAND_NAME);
	}

}
