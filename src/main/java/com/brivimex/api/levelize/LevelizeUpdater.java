/*
 * Handles the levelize command for a local project. It finds the layering model and cell that the
 * command names, builds a dependency graph of the owner model, and runs a levelize operation on
 * that cell over the graph. Project settings are committed only when the operation succeeds. Every
 * failure is reported as an error on the returned `CommandResult` instead of being thrown.
 */
package com.brivimex.api.levelize;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ops.LevelizeOperation;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.view.CommandResult;
import com.brivimex.api.commands.LMLevelizeCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.responses.RequestContext;

public class LevelizeUpdater extends LayeringCommandHandler {
	public LevelizeUpdater() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand cmd) {
		return (cmd instanceof LMLevelizeCommand);
	}

	@Override
	public CommandResult execute(RequestContext context, ServerCommand command) {

		LMLevelizeCommand cmd = (LMLevelizeCommand) command;
		CommandResult outputBuilder = new CommandResult(command);

		if (context.getView() instanceof LocalProject) {
			LocalProject project = (LocalProject) context.getView();
			// A null model means the command did not identify an overlay, so the handler aborts
			// before any graph is built.
			LayeringModel layeringModel = findLayeringModel(cmd, project);
			if (layeringModel == null) {
				HeadwayLogger.info(cmd.getClass().getName() + " data: " + cmd.toString());
				outputBuilder.addError(cmd.getClass().getName()
						+ " must define overlay; aborting");
				return outputBuilder;
			}
			Cell layer = findCell(cmd, layeringModel);
			if (layer != null) {
				// The graph is rebuilt on every call from the graph source for the owner context's
				// graph kind.
				CollabGraph graph = project.getGraphSource(project.getOwnerContext().getGraphKind()).buildGraph(
						project.getOwnerContext().getModel(), false);
				// The layering model is cast to `RuntimeLayering`, so any other `LayeringModel`
				// type raises a `ClassCastException` here.
				LevelizeOperation levelize = new LevelizeOperation(
						(RuntimeLayering) layeringModel, layer, graph, cmd
								.getDeep().booleanValue());

				// A null return means success; any other string is returned as the error, and
				// settings are left uncommitted.
				String result = runOperation(cmd, levelize,
						layeringModel);
				if (result != null) {
					HeadwayLogger.info(result);
					outputBuilder.addError(result);
					return outputBuilder;
				}

				// Reached only after a successful operation, so a failed levelize never persists
				// changes.
				project.commitSettings();

				HeadwayLogger.info(cmd.getClass().getName() + " completed and saved");
			} else {
				HeadwayLogger.info(cmd.getClass().getName() + " data: "+cmd.toString());
				outputBuilder.addError(cmd.getClass().getName()
						+ " has insufficient/incorrect data; aborting");
			}
		} else {
			outputBuilder
					.addError(cmd.getClass().getName()
							+ " can only update a LocalProject provider; aborting");
		}
		return outputBuilder;
	}
}
