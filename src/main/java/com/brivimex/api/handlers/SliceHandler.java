/*
 * Applies a slicing chosen by index into SliceOperation.slicings, then partitioning and grouping
 * from the same command, each only if applicable, and builds the response through a new
 * DefaultViewHandler.
 */
package com.brivimex.api.handlers;

import com.miretra.foundation.editor.operations.SliceOperation;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.commands.SlicingCommand;
import com.brivimex.api.results.CommandResult;

import java.util.Map;

/**
 * The {@link ViewHandler} which handles a {@link SlicingCommand}.
 * 
 */
public class SliceHandler extends ViewHandler {

	public static String commandName = "slice";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command,
			Map<String, String> getparams, ViewContext context) {
		SlicingCommand slicingCommand = (SlicingCommand) command;
		
		// Prints the first selected index before and after the operations; an empty selection
		// prints nothing.
		Long[] in = context.getModel().getSelection();
		if (in.length != 0 ) {
			System.out.println("In:" + in[0]);
		}
		SliceOperation slicer = new SliceOperation(
				context.getRestructuring(), context.getModel(),
				slicingCommand.isExpandPartitions(), null,
				SliceOperation.slicings[slicingCommand.getSlicing()]);

		if (slicer.isApplicable())
			context.exportView(slicer);

		// Partitioning and grouping run on the sliced model; their exported view strings are
		// discarded because the response comes from DefaultViewHandler.
		PartitionHandler.applyPartition(
				slicingCommand.getPartitioning(),
				slicingCommand.isExpandPartitions(), context);

		GroupingHandler.applyGrouping(
				slicingCommand.isExpandPartitions(),
				slicingCommand.isGroupingOn(), context);

		Long[] out = context.getModel().getSelection();
		if (out.length != 0 ) {
			System.out.println("Out:" + out[0]);
		}
		
		
		return new DefaultViewHandler().perform(command, getparams, context);
	}

}
