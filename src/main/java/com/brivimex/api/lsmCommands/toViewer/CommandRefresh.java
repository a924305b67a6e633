/*
 * Outgoing refresh command that Gson serializes from its fields, so hard appears in the JSON. It
 * is sent either directly by CommandSender.sendRefresh or through a responder in execute.
 */
package com.brivimex.api.lsmCommands.toViewer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivimex.api.commands.Command;
import com.brivimex.api.responders.ICommandResponse;

public class CommandRefresh extends Command {

	public static final String COMMAND_NAME = "refresh";

	/**
	 * False unless set, so a plain refresh sends "hard":false.
	 */
	protected boolean hard = false;
	
	public CommandRefresh()
	{
		super(COMMAND_NAME);
	}
	
	public String toJson()
	{
		Gson gson = new GsonBuilder().create();           
		return gson.toJson(this);       
	}
	
	@Override
	public void execute( ICommandResponse responder ) {
		responder.send( this.toJson() );
	}

	public boolean getHard() {
		return hard;
	}

	public void setHard( boolean hard ) {
		this.hard = hard;
	}
	
}
