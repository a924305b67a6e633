/*
 * Cell overlay command named set-name; its one field, read through getName, is the cell's new
 * name.
 */
package com.brivimex.api.commands;

/**
 * Renames a cell of a layering overlay.
 */
public class LMSetNameCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "set-name";

	protected String name;

	public LMSetNameCommand() {
		super(COMMAND_NAME);
	}

	public String getName() {
		return name;
	}
}
