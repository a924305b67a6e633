/*
 * Cell overlay command "delete-contents" that declares no fields of its own.
 */
package com.brivimex.api.commands;

public class LMDeleteContentsCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "delete-contents";

	public LMDeleteContentsCommand() {
		super(COMMAND_NAME);
	}


}
