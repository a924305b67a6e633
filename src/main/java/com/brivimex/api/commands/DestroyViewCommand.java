/*
 * Command "destroyView" with no COMMAND_NAME constant. It is absent from CommandFactory's
 * registry.
 */
package com.brivimex.api.commands;

public class DestroyViewCommand extends ServerCommand {

	public DestroyViewCommand() {
		super("destroyView");

	}

}
