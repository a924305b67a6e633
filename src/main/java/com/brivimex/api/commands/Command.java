/*
 * Base of the named commands. It holds the name and counts as valid when the name is not null. It
 * offers no undo, redo or licence feature, and on execution adds a cmdResponseFor entry naming
 * itself. One static helper, installed through setHelper, is shared by every command.
 */
package com.brivimex.api.commands;

import com.brivimex.api.responders.ICommandResponse;

/**
 * A named command exchanged as JSON with the viewer or the IDE; the name picks the class when the
 * JSON is read back. Executing a plain command answers with its name.
 */
public class Command implements ICommand {

	/** What carries out the commands that come from the IDE, as the host installs it. */
	protected static CommandHelper helper;

	/**
	 * A null name makes isValid false; the name is also the default description.
	 */
	protected String commandName;

	public Command(String commandName) {
		this.commandName = commandName;
	}

	/**
	 * Installs what carries out the commands that come from the IDE.
	 */
	public static void setHelper(CommandHelper commandHelper) {
		// Replaces any helper installed before; because the field is static, the last call applies
		// to all commands.
		helper = commandHelper;
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public boolean isValid() {
		// Only the name is checked here.
		return commandName != null;
	}

	/**
	 * What the command does, for the user.
	 */
	public String getDescription() {
		// Defaults to the bare command name.
		return commandName;
	}

	/**
	 * The licence feature the command needs; null when it needs none.
	 */
	public String getFeature() {
		// Null means the command needs no licence feature.
		return null;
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
		// Only adds the entry; the caller sends the response.
		responder.add("cmdResponseFor", commandName);
	}
}
