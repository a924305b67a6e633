package com.brivimex.api.commands;

import com.brivimex.api.responders.ICommandResponse;

/**
 * A named command exchanged as JSON with the viewer or the IDE; the name picks the class when the
 * JSON is read back. Executing a plain command answers with its name.
 */
public class Command implements ICommand {

	protected String commandName;

	public Command(String commandName) {
		this.commandName = commandName;
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public boolean isValid() {
		return commandName != null;
	}

	/**
	 * A plain command cannot be undone.
	 */
	@Override
	public boolean undo() {
		return false;
	}

	@Override
	public boolean redo() {
		return false;
	}

	/**
	 * Adds the command's own entries to the response; the caller sends it.
	 */
	public void execute(ICommandResponse responder) {
		responder.add("cmdResponseFor", commandName);
	}
}
