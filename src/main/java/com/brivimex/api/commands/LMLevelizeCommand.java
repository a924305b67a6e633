/*
 * Cell overlay command "levelize" with one boxed deep flag, false by default. After setDeep(null),
 * getDeep returns null.
 */
package com.brivimex.api.commands;

public class LMLevelizeCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "levelize";

	public LMLevelizeCommand() {
		super(COMMAND_NAME);

	}

	protected Boolean deep = false;

	public Boolean getDeep() {
		return deep;
	}

	public void setDeep(Boolean deep) {
		this.deep = deep;
	}

}
