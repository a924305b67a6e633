package com.brivimex.api.lsmCommands.incoming;

import com.brivimex.api.commands.Command;
import com.brivimex.api.responders.ICommandResponse;

public class UpdateStatusBarCommand extends Command {

	/**
	 * this is an update from the viewer, don't respond to it
	 */
	public UpdateStatusBarCommand() {
		super( "updateStatusBar" );
		
	}

	/**
	 * Left empty: the responder is never used, so nothing is sent back.
	 */
	@Override
	public void execute( ICommandResponse responder ) { }

}
