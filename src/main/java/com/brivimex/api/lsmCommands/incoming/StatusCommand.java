/*
 * Abstract base for status commands; subclasses only fix their commandName.
 */
package com.brivimex.api.lsmCommands.incoming;

import com.brivimex.api.commands.Command;

public abstract class StatusCommand extends Command {

	public StatusCommand( String commandName ) {
		super( commandName );
	}

}
