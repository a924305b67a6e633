package com.brivimex.api.commands;

/**
 * Matching in CommandFactory is exact and case-sensitive; the first registered match wins.
 */
public interface ICommand {
	/**
	 * A single word command name. Used to pick the command class when deserializing from JSON.
	 * @return the command name
	 */
	public String getCommandName(); 
	/**
	 * @return whether the command's state is consistent enough to be executed
	 */
	public boolean isValid();
	
	/**
	 * Undo this operation.
	 * @return false if undo isn't allowed
	 */
	public boolean undo();
	/**
	 * Redo this operation.
	 * @return false if redo isn't allowed
	 */
	public boolean redo();
	



}
