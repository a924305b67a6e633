/*
 * Command "partition" with an int partitioning value, 0 when absent, and an expandPartitions flag,
 * false when absent. Both are filled from JSON when CommandFactory re-parses into this registered
 * class.
 */
package com.brivimex.api.commands;

public class PartitionCommand extends ServerCommand {

	public static final String COMMAND_NAME = "partition";

	public PartitionCommand() {
		super(COMMAND_NAME);
	}


	protected int partitioning;
	protected boolean expandPartitions;
	
	public int getPartitioning() {
		return partitioning;
	}
	public void setPartitioning(int partitioning) {
		this.partitioning = partitioning;
	}
	
	public boolean isExpandPartitions() {
		return expandPartitions;
	}
	public void setExpandPartitions(boolean expandPartitions) {
		this.expandPartitions = expandPartitions;
	}

}
