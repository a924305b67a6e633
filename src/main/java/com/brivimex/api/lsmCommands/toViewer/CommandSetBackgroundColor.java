/*
 * Outgoing command holding three color strings that toJson serializes with Gson.
 * CommandSender.sendSetBackgroundColor fills and sends it directly, while execute sends the same
 * JSON through a responder.
 */
package com.brivimex.api.lsmCommands.toViewer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brivimex.api.commands.Command;
import com.brivimex.api.responders.ICommandResponse;

public class CommandSetBackgroundColor extends Command {

	public static final String COMMAND_NAME = "setBackgroundColor";

	/**
	 * Color values are passed through as given; nothing here checks their format.
	 */
	protected String backgroundColor;
	protected String backgroundColorDialogs;
	protected String foregroundColor;
	
	
	public CommandSetBackgroundColor()
	{
		super( COMMAND_NAME );
	}
	
	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundColorDialogs() {
		return backgroundColorDialogs;
	}
	
	public void setBackgroundColor( String bkgdColor ) {
		this.backgroundColor = bkgdColor;
	}

	public void setBackgroundColorDialogs( String bkgdColorDialogs ) {
		this.backgroundColorDialogs = bkgdColorDialogs;
	}

	public String getForegroundColor() {
		return foregroundColor;
	}
	
	public void setForegroundColor( String foregroundColor ) {
		this.foregroundColor = foregroundColor;
	}

	
	/**
	 * A new default Gson is built on each call. Its default settings omit null fields, so an unset
	 * color leaves its key out rather than sending null.
	 */
	public String toJson()
	{
		Gson gson = new GsonBuilder().create();           
		return gson.toJson(this);       
	}
	
	@Override
	public void execute( ICommandResponse responder ) {
		responder.send( this.toJson() );
	}


	
}
