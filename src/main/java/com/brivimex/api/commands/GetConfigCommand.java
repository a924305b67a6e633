/*
 * Deprecated parameterless command "getConfig", still listed in CommandFactory's registry.
 */
package com.brivimex.api.commands;

@Deprecated
public class GetConfigCommand extends ServerCommand {

	public static final String COMMAND_NAME = "getConfig";

	public GetConfigCommand() {
		super(COMMAND_NAME);
	}


}
