/*
 * Adapter that lets earlier-generation layering handlers, written against RequestContext and
 * CommandResult, run as layering executors. The executor entry point wraps the model view provider
 * as a request context. It calls the handler's own execute and copies only the error into a
 * CommandResponse. The helpers here pass the executor's overlay and cell lookups through to
 * handler code written against LayeringModel.
 */
package com.brivimex.api.levelize;

import com.brivimex.api.commands.CellOverlayCommand;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.executors.layering.LayeringCommandExecutor;
import com.brivimex.api.responses.RequestContext;
import com.brivimex.api.view.CommandResult;
import com.brivimex.api.view.ModelViewProvider;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.ops.LevelizeOperation;
import com.miretra.seaview.LocalProject;

/**
 * A layering command handler of the earlier generation, run as a layering executor: it finds the
 * overlay and cell a command names as the executors do, and answers with a command result.
 */
public abstract class LayeringCommandHandler extends LayeringCommandExecutor {

	public abstract CommandResult execute(RequestContext context, ServerCommand command);

	/**
	 * Runs the command on the provider's project; the errors of the result become the response's.
	 */
	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		// The method reference is the RequestContext: each getView call asks the provider again
		// instead of reading a copy taken here.
		CommandResult result = execute(modelViewProvider::getProvider, command);
		CommandResponse response = new CommandResponse(command);
		// Only the error goes across; anything else the result carries is dropped, and no error
		// means an empty success response.
		if (result.error != null)
			response.setError(result.error);
		return response;
	}

	/** The overlay (layering model) the command names in the project, or null. */
	protected LayeringModel findLayeringModel(CellOverlayCommand command, LocalProject project) {
		return findOverlay(command, project);
	}

	/** The cell of the model the command names, or null. */
	protected Cell findCell(CellOverlayCommand command, LayeringModel model) {
		// Only a PackageNode model can hold cells for the executor lookup; any other model gives
		// null.
		return model instanceof PackageNode ? findCell(command, (PackageNode) model) : null;
	}

	/**
	 * Runs the levelizing. Returns null when it succeeded, else the reason it failed.
	 */
	protected String runOperation(CellOverlayCommand command, LevelizeOperation operation, LayeringModel model) {
		if (operation == null)
			return command.getClass().getName() + " operation invalid; aborting because operation is null";
		// Returns what the operation's execute returns as is, so its contract, null or a reason,
		// is what the caller sees.
		return operation.execute();
	}
}
