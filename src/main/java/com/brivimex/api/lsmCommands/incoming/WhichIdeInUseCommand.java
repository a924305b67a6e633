/*
 * Incoming command that CommandParser selects by COMMAND_NAME, which CommandSender reuses as its
 * cmdResponseFor value; execute hands it to the inherited helper without using the responder.
 */
package com.brivimex.api.lsmCommands.incoming;

import com.brivimex.api.commands.Command;
import com.brivimex.api.commands.IExecutableCommand;
import com.brivimex.api.responders.ICommandResponse;

public class WhichIdeInUseCommand extends Command implements IExecutableCommand {

	public static final String	COMMAND_NAME	= "whichIdeInUse";

	public WhichIdeInUseCommand( String commandName ) {
		super( commandName );

	}

	@Override
	public void execute( ICommandResponse responder ) {
		helper.execute( this );
	}
}
