/*
 * Cell overlay command "wrapper" with an unwrap flag, false by default, and an array of additional
 * cells, null until set.
 */
package com.brivimex.api.commands;

public class LMWrapperCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "wrapper";

	public LMWrapperCommand() {
		super(COMMAND_NAME);
	}

	protected boolean unwrap = false;

	protected String[] additionalCells = null;

	public String[] getAdditionalCells() {
		return additionalCells;
	}

	public void setAdditionalCells(String[] additionalCells) {
		this.additionalCells = additionalCells;
	}

	public boolean isUnwrap() {
		return unwrap;
	}

	public void setUnwrap(boolean unwrap) {
		this.unwrap = unwrap;
	}

}
