/*
 * Status command that CommandParser builds for the name "statusForPlugin".
 */
package com.brivimex.api.lsmCommands.incoming;

public class PluginStatusCommand extends StatusCommand {

	public PluginStatusCommand() {
		super( "statusForPlugin" );
	}



}
