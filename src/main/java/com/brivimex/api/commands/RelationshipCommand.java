/*
 * Command named spotlight-by-relationship. It carries an array of node names, a direction string
 * and two flags, expandTarget and exposeDependents, all read through getters; the first two array
 * entries are the from and to nodes.
 */
package com.brivimex.api.commands;

/**
 * Spotlights what relates two nodes, given by name: dependencies from the first ("from"), to the
 * second ("to") or both (null or "both").
 */
public class RelationshipCommand extends ServerCommand {

	public static final String COMMAND_NAME = "spotlight-by-relationship";

	protected String[] nodeNames;
	protected String direction;
	protected boolean expandTarget;
	protected boolean exposeDependents;

	public RelationshipCommand() {
		super(COMMAND_NAME);
	}

	public String[] getNodeNames() {
		return nodeNames;
	}

	public String getDirection() {
		return direction;
	}

	public boolean isExpandTarget() {
		return expandTarget;
	}

	public boolean isExposeDependents() {
		return exposeDependents;
	}
}
