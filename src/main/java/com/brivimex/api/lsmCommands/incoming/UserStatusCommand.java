/*
 * Status command that CommandParser builds for the name "statusForUser".
 */
package com.brivimex.api.lsmCommands.incoming;

public class UserStatusCommand extends StatusCommand {

	public UserStatusCommand() {
		super( "statusForUser" );
	}



}
