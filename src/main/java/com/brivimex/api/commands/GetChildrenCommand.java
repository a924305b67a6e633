/*
 * Command named get-children that asks for a node's children in the view model; id and depth start
 * as "root" and "1", and both are held as text.
 */
package com.brivimex.api.commands;

/**
 * Asks for the children of a node of the view model ("root" for the root), to the given depth.
 */
public class GetChildrenCommand extends ServerCommand {

	public static final String COMMAND_NAME = "get-children";

	protected String id = "root";
	protected String depth = "1";

	public GetChildrenCommand() {
		super(COMMAND_NAME);
	}

	public String getId() {
		return id;
	}

	public String getDepth() {
		return depth;
	}
}
