package com.brivimex.api.commands;

import com.brivimex.api.responders.ICommandResponse;

/**
 * Results reach the caller only through the responder, not a return value.
 */
public interface IExecutableCommand{
	/**
	 * Performs this command, reporting its results to the given responder.
	 * 
	 * @param commResponder the responder that receives the results
	 */
	public void execute(ICommandResponse commResponder);

}
