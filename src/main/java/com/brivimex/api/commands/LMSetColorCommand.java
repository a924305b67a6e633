/*
 * Cell overlay command "set-color" carrying a color string, null until set, and a foreGround flag,
 * false by default. The format of the string is not checked here.
 */
package com.brivimex.api.commands;

public class LMSetColorCommand extends CellOverlayCommand {

	public static final String COMMAND_NAME = "set-color";

	public LMSetColorCommand() {
		super(COMMAND_NAME);
	}

	protected String color = null;

	protected boolean foreGround = false;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}


	public boolean isForeGround() {
		return foreGround;
	}

	public void setForeGround(boolean foreGround) {
		this.foreGround = foreGround;
	}

}
