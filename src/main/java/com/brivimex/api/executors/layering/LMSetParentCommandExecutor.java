/*
 * Carries out the wrapper command on a layering overlay of a local project. In wrap mode each
 * additional cell is moved into the target cell; in unwrap mode it is moved into the target's
 * parent. The method checks provider, overlay, target and cell list in that order and stops at the
 * first failure with an error in the response. Each named cell then gets a move operation, handed
 * to resolveOperationName. The project is saved only when every name went through without an error
 * message.
 */
package com.brivimex.api.executors.layering;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.runtime.MoveOperation;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.LMWrapperCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

/**
 * Executes the "wrapper" command: the additional cells are moved into the target cell (wrap), or
 * out of it into the target's own parent (unwrap); the project is saved when all moves ran.
 */
public class LMSetParentCommandExecutor extends LayeringCommandExecutor {

	public LMSetParentCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof LMWrapperCommand;
	}

	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		LMWrapperCommand wrapperCommand = (LMWrapperCommand) command;
		CommandResponse response = new CommandResponse(command);

		// Only a LocalProject can be saved at the end, so any other provider stops the command
		// before anything is looked up.
		if (!(modelViewProvider.getProvider() instanceof LocalProject)) {
			response.setError(wrapperCommand.getClass().getName() + " can only update a LocalProject provider; aborting");
			return response;
		}
		LocalProject project = (LocalProject) modelViewProvider.getProvider();

		PackageNode overlay = findOverlay(wrapperCommand, project);
		if (overlay == null) {
			response.setError(wrapperCommand.getClass().getName() + " must define overlay; aborting");
			return response;
		}

		LayerElement target = findCell(wrapperCommand, overlay);
		Cell newParent = target;
		// For unwrap, the cells go one level up, to the target's own parent, not into the target.
		if (target != null && wrapperCommand.isUnwrap())
			newParent = target.getParent();
		// instanceof is false for null, so this one test rejects a missing target and also a
		// parent that is not a LayerElement. A null cell list is rejected as well, and the command
		// is logged for diagnosis.
		if (!(newParent instanceof LayerElement) || wrapperCommand.getAdditionalCells() == null) {
			HeadwayLogger.info(wrapperCommand.getClass().getName() + " data: " + wrapperCommand.toString());
			response.setError(wrapperCommand.getClass().getName() + " has insufficient/incorrect data; aborting");
			return response;
		}

		for (String name : wrapperCommand.getAdditionalCells()) {
			LayerElement cell = null;
			// Takes the first overlay element, in getElements order, whose matches accepts the
			// name. Later elements with the same match are never used.
			for (Object o : overlay.getElements(true, false)) {
				if (((LayerElement) o).matches(name)) {
					cell = (LayerElement) o;
					break;
				}
			}
			// A name that matches nothing yields a null operation, and resolveOperationName
			// decides the error for that case.
			Operation operation = cell == null ? null : new MoveOperation(cell, (LayerElement) newParent, null);
			String errorMsg = resolveOperationName(wrapperCommand, operation, overlay);
			if (errorMsg != null) {
				HeadwayLogger.info(errorMsg);
				// Stops at the first failing name. The project is not saved, and nothing here
				// undoes the operations of earlier names.
				response.setError(errorMsg);
				return response;
			}
		}

		// Reached with an empty cell list too, in which case the project is saved with no moves.
		project.save();
		HeadwayLogger.info(wrapperCommand.getClass().getName() + " completed and saved");
		return response;
	}
}
