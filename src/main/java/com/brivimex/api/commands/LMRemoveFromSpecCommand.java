/*
 * Cell overlay command "remove-from-spec" that declares no fields of its own.
 */
package com.brivimex.api.commands;

public class LMRemoveFromSpecCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "remove-from-spec";

	public LMRemoveFromSpecCommand() {
		super(COMMAND_NAME);

	}

}
