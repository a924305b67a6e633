/*
 * Command "grouping" with two flags, groupingOn and expandPartitions. Both are false unless the
 * JSON sets them. PartitionCommand carries an expandPartitions flag of its own.
 */
package com.brivimex.api.commands;

public class GroupingCommand extends ServerCommand {

	public static final String COMMAND_NAME = "grouping";

	public GroupingCommand() {
		super(COMMAND_NAME);
	}


	protected boolean groupingOn;
	protected boolean expandPartitions;
	
	public boolean isGroupingOn() {
		return groupingOn;
	}
	public void setGroupingOn(boolean groupingOn) {
		this.groupingOn = groupingOn;
	}
	public boolean isExpandPartitions() {
		return expandPartitions;
	}
	public void setExpandPartitions(boolean expandPartitions) {
		this.expandPartitions = expandPartitions;
	}


}
