/*
 * Command "expand" with a single int id; Gson leaves id at 0 when the JSON omits it.
 */
package com.brivimex.api.commands;

public class ExpandCommand extends ServerCommand {

	public static final String COMMAND_NAME = "expand";

	public ExpandCommand() {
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
