/*
 * Builds a LevelizeOperation for one cell of a named overlay in a local project and saves the
 * project when it runs without error. Unlike the other layering executors it also needs a Graph,
 * which it fetches from the model selected by the session's model key, using the session's current
 * selection. It also needs the command's deep flag. Overlay and cell lookup, error reporting and
 * saving follow the same early-return pattern as the sibling executors.
 */
package com.brivimex.api.executors.layering;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.operations.LevelizeOperation;
import com.miretra.foundation.layering.runtime.RuntimePackageNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.LMLevelizeCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

public class LMLevelizeCommandExecutor extends LayeringCommandExecutor {

	public LMLevelizeCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof LMLevelizeCommand;
	}

	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		LMLevelizeCommand lmLevelizeCommand = (LMLevelizeCommand) command;
		CommandResponse response = new CommandResponse(command);

		if (modelViewProvider.getProvider() instanceof LocalProject) {

			LocalProject project = (LocalProject) modelViewProvider.getProvider();

			// find the user specified overlay in the layering system
			PackageNode overlay = findOverlay(lmLevelizeCommand, project);

			// Null when no overlay name is given, none exist, or none matches; "structure spec" in
			// any letter case means the first physical overlay.
			if (overlay == null) {
				HeadwayLogger.info(lmLevelizeCommand.getClass().getName() + " data: " + lmLevelizeCommand.toString());

				response.setError(lmLevelizeCommand.getClass().getName() + " must define overlay; aborting");
				return response;
			}

			// The first element matching the command's cell to modify, or null when nothing
			// matches.
			LayerElement currentTargetCell = findCell(lmLevelizeCommand, overlay);
			Operation operation = null;
			// The graph is fetched only once a target cell exists, from the session's model, for
			// the current selection and with false as the second argument.
			if (currentTargetCell != null) {
				
				// we need the graph in order to create the operation
				Graph graph = project.getModel(
						project.getSession().getModelKey()).getGraph(
								project.getSession().getSelection(), false);

				// The overlay must be a RuntimePackageNode here, because the cast throws
				// ClassCastException for any other PackageNode; getDeep is passed through
				// unchanged.
				operation = new LevelizeOperation((RuntimePackageNode) overlay, currentTargetCell, graph, lmLevelizeCommand.getDeep());

				// check for an invalid operation
				String errorMsg = resolveOperationName(lmLevelizeCommand, operation, overlay);
				// A non-null message is the operation's failure reason and stops the save.
				if (errorMsg != null) {
					HeadwayLogger.info(errorMsg);

					response.setError(errorMsg);
					return response;
				}

				project.save();

				HeadwayLogger.info(lmLevelizeCommand.getClass().getName() + " completed and saved");
			} else {
				HeadwayLogger.info(lmLevelizeCommand.getClass().getName() + " data: " + lmLevelizeCommand.toString());

				response.setError(lmLevelizeCommand.getClass().getName() + " has insufficient/incorrect data; aborting");
				return response;
			}
		} else {
			// Only a LocalProject can be saved, so any other provider only gets this error.
			response.setError(lmLevelizeCommand.getClass().getName() + " can only update a LocalProject provider; aborting");
		}

		return response;
	}

}
