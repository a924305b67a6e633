package com.brivimex.api.handlers;

import com.miretra.foundation.editor.operations.GroupingOperation;
import com.brivimex.api.commands.GroupingCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.results.CommandResult;
import com.brivimex.api.results.ViewResult;

import java.util.Map;

public class GroupingHandler extends ViewHandler {

	/** The command name. */
	public static String commandName = "grouping";

	@Override
	public boolean handles(String command) {
		return commandName.equals(command);
	}

	@Override
	public CommandResult perform(ServerCommand command,
			Map<String, String> getparams, ViewContext context) {
		GroupingCommand groupingCommand = (GroupingCommand) command;

		// The exported string is discarded here; the response is rendered from the context.
		applyGrouping(groupingCommand.isExpandPartitions(),
				groupingCommand.isGroupingOn(), context);

		return new ViewResult(renderView(context, getparams));
	}

	/**
	 * Apply grouping.
	 *
	 * @param expandPartitions the expand partitions
	 * @param withLabelledContainers the with labelled containers
	 * @param context the context
	 * @return the exported view, or null if the grouping is not applicable
	 */
	public static String applyGrouping(boolean expandPartitions,
			boolean withLabelledContainers, ViewContext context) {
		GroupingOperation grouping = new GroupingOperation(context.getRestructuring(),
				context.getModel(), expandPartitions, null, withLabelledContainers);

		String view = null;
		// The operation is exported only when applicable, so callers of applyGrouping must accept
		// null.
		if (grouping.isApplicable())
			view = context.exportView(grouping);
		return view;
	}
}
