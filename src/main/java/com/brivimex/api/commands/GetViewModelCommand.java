/*
 * Command named getViewModel with no fields of its own: its name alone is the request.
 */
package com.brivimex.api.commands;

/**
 * Asks a view for its view model as it stands.
 */
public class GetViewModelCommand extends ServerCommand {

	public static final String COMMAND_NAME = "getViewModel";

	public GetViewModelCommand() {
		super(COMMAND_NAME);
	}
}
