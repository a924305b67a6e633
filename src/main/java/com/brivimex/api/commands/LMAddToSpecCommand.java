/*
 * Cell overlay command "add-to-spec" that declares no fields of its own.
 */
package com.brivimex.api.commands;

public class LMAddToSpecCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "add-to-spec";

	public LMAddToSpecCommand() {
		super(COMMAND_NAME);
	}

}
