/*
 * Server command named "slice" that carries two integer settings, slicing and partitioning, and
 * two switches, groupingOn and expandPartitions.
 */
package com.brivimex.api.commands;

public class SlicingCommand extends ServerCommand {

	public static final String COMMAND_NAME = "slice";

	public SlicingCommand() {
		super(COMMAND_NAME);
	}

	/**
	 * The fields are primitives, so an unset command sends 0 for the ints and false for the
	 * switches, never null.
	 */
	protected int slicing;
	public int getSlicing() { return slicing; }
	public void setSlicing(int slicing) { this.slicing = slicing; }
	protected boolean groupingOn;
	public boolean isGroupingOn() { return groupingOn; }
	public void setGroupingOn(boolean groupingOn) { this.groupingOn = groupingOn; }
	protected boolean expandPartitions;
	public boolean isExpandPartitions() { return expandPartitions; }
	public void setExpandPartitions(boolean expandPartitions) { this.expandPartitions = expandPartitions; }
	protected int partitioning;
	public int getPartitioning() { return partitioning; }
	public void setPartitioning( int partitioning) { this.partitioning = partitioning; }
}
