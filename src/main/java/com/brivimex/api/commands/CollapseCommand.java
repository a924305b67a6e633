/*
 * Command "collapse" carrying a single int id. Gson leaves id at 0 when the JSON omits it.
 */
package com.brivimex.api.commands;

public class CollapseCommand extends ServerCommand {

	public static final String COMMAND_NAME = "collapse";

	public CollapseCommand() {
		super(COMMAND_NAME);
	}

	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
