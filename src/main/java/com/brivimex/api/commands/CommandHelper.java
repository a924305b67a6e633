/*
 * Callback interface whose single method receives a Command to execute.
 */
package com.brivimex.api.commands;

public interface CommandHelper {
	public void execute(Command cmd); 
}
