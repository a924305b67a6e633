/*
 * Deprecated server command with the fixed name "default" and no fields of its own.
 */
package com.brivimex.api.commands;

@Deprecated
public class DefaultCommand extends ServerCommand {
	public DefaultCommand() {
		super("default");
	}
}
