package com.brivimex.api.handlers;

import com.miretra.foundation.editor.operations.PartitionOperation;
import com.brivimex.api.commands.PartitionCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ViewResult;

import java.util.Map;

/**
 * 
 * The {@link ViewHandler} which handles a {@link PartitionCommand}.
 * 
 */
public class PartitionHandler extends ViewHandler {

	public static String commandName = "partition";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command,
			Map<String, String> getparams, ViewContext context) {
		PartitionCommand partitionCommand = (PartitionCommand) command;

		// The returned view is discarded; the response is rendered from the context.
		applyPartition(partitionCommand.getPartitioning(),
				partitionCommand.isExpandPartitions(), context);

		return new ViewResult(renderView(context, getparams));
	}

	/**
	 * Apply partition.
	 * 
	 * @param partitioning
	 *            the partitioning
	 * @param expandPartitions
	 *            the expand partitions
	 * @param context
	 *            the context
	 * @return the exported view, or null if the partition is not applicable
	 */
	public static String applyPartition(int partitioning,
			boolean expandPartitions, ViewContext context) {
		String view = null;
		// partitioning indexes PartitionOperation.partitionings, so an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		PartitionOperation partitioner = new PartitionOperation(context.getRestructuring(),
				context.getModel(), expandPartitions, null,
				PartitionOperation.partitionings[partitioning].kind);
		if (partitioner.isApplicable())
			view = context.exportView(partitioner);

		return view;
	}

}
