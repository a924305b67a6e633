/*
 * Turns an incoming JSON message into a Command subclass chosen by its commandName, returning null
 * when that name is absent.
 */
package com.brivimex.api.lsmCommands.incoming;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivimex.api.commands.Command;

public class CommandParser {
	
	/*
	 * Parses the json and returns the command object, typed by its "commandName";
	 * null if there is no commandName.
	 */
	public static Command parseCommand( String json ) {
		
		Gson gson = new GsonBuilder().create();
		// The first pass only learns commandName. The switch then parses the same text again into
		// the subclass, so that subclass's own fields, such as SetButtonState's buttonName, are
		// filled.
		Command cmd = gson.fromJson( json, Command.class);
		String commandName = cmd.getCommandName();
		if( commandName == null )
			return null;
		switch( commandName ) {
		
			case "updateStatusBar":
				cmd = gson.fromJson( json, UpdateStatusBarCommand.class );
				break;
			case "showSourceCode":
				cmd = gson.fromJson( json, ShowSourceCode.class );
				break;
			case WhichIdeInUseCommand.COMMAND_NAME:
				cmd = gson.fromJson( json, WhichIdeInUseCommand.class );
				break;
			case "statusForPlugin":
				cmd = gson.fromJson( json, PluginStatusCommand.class );
				break;
			case "statusForUser":
				cmd = gson.fromJson( json, UserStatusCommand.class );
				break;
			case SetButtonState.COMMAND_NAME:
				cmd = gson.fromJson( json, SetButtonState.class );
				break;
			// Unrecognized names keep the base Command from the first pass rather than returning
			// null.
			default:
				
				break;
		}
		return cmd;
	}

}
