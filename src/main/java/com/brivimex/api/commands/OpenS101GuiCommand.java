/*
 * Deprecated command named "openProject" that holds a mode and an hspFile path; the path defaults
 * to an empty string.
 */
package com.brivimex.api.commands;

import com.brivimex.api.responders.ICommandResponse;

@Deprecated
public class OpenS101GuiCommand extends ServerCommand {


	public OpenS101GuiCommand() {
		super("openProject");
		
	}
	
	/**
	 * Overrides the inherited execute with an empty body, so running this command does nothing.
	 */
	@Override
	public void execute(ICommandResponse commResponder) {
	}
	protected String mode;
	protected String hspFile = "";
	
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public String getHspFile() {
		return hspFile;
	}

	public void setHspFile(String hspFile) {
		this.hspFile = hspFile;
	}
	
	
}
