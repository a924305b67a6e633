package com.brivimex.api.commands;

public class RefreshCommand extends ServerCommand {

	/**
	 * This name is capitalised, unlike the lower-case names of the other commands.
	 */
	public static final String COMMAND_NAME = "Refresh";

	public RefreshCommand() {
		super(COMMAND_NAME);
	}
}
