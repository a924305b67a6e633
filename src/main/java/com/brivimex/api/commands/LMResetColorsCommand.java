/*
 * Cell overlay command "reset-colors" that declares no fields of its own.
 */
package com.brivimex.api.commands;

public class LMResetColorsCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "reset-colors";

	public LMResetColorsCommand() {
		super(COMMAND_NAME);

	}


}
