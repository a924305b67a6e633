/*
 * Incoming command carrying a button name and its selection state, both as Strings. CommandParser
 * fills it from JSON by COMMAND_NAME. execute passes it to the inherited helper and ignores the
 * responder.
 */
package com.brivimex.api.lsmCommands.incoming;

import com.brivimex.api.commands.Command;
import com.brivimex.api.commands.IExecutableCommand;
import com.brivimex.api.responders.ICommandResponse;

public class SetButtonState extends Command implements IExecutableCommand {

	public static final String COMMAND_NAME = "setButtonState";
	protected String buttonName;
	protected String isSelected;
	
	public String getButtonName() {
		return buttonName;
	}




	public String getIsSelected() {
		return isSelected;
	}




	public void setIsSelected( String isSelected ) {
		this.isSelected = isSelected;
	}




	public void setButtonName( String buttonName ) {
		this.buttonName = buttonName;
	}




	/**
	 * Having no no-argument constructor, this class is built by Gson without running this
	 * constructor.
	 */
	public SetButtonState( String commandName ) {
		super( commandName );

	}

	@Override
	public void execute( ICommandResponse responder ) {
		helper.execute( this );
	}

}
