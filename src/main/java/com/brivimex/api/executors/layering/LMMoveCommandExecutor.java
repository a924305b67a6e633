package com.brivimex.api.executors.layering;

import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.LayerGroup2;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.runtime.MoveOperation;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.LMMoveCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

import java.util.Iterator;
import java.util.List;

/**
 * Moves one cell relative to a left, right, top or bottom reference cell, or into a new parent,
 * then saves the project.
 */
public class LMMoveCommandExecutor extends LayeringCommandExecutor {

	public LMMoveCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof LMMoveCommand;
	}

	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		LMMoveCommand lmMoveCommand = (LMMoveCommand) command;
		CommandResponse response = new CommandResponse(command);

		if (modelViewProvider.getProvider() instanceof LocalProject) {

			LocalProject project = (LocalProject) modelViewProvider.getProvider();

			// find the user specified overlay in the layering system
			PackageNode overlay = findOverlay(lmMoveCommand, project);

			// Checked before the element scan, which dereferences the overlay.
			if (overlay == null) {
				HeadwayLogger.info(lmMoveCommand.getClass().getName() + " data: " + lmMoveCommand.toString());

				response.setError(lmMoveCommand.getClass().getName() + " must define overlay; aborting");
				return response;
			}

			LayerElement currentTargetCell = null;
			// All references are looked up in one pass over the overlay's elements. Any that the
			// command does not match stay null.
			LayerElement leftCell = null, rightCell = null, topCell = null, bottomCell = null, parentCell = null;

			List elems = overlay.getElements(true, false);
			for (Iterator it = elems.iterator(); it.hasNext();) {
				LayerElement element = (LayerElement) it.next();

				// found cell the MOVE targets
				if (currentTargetCell == null && element.matches(lmMoveCommand.getCellToModify())) {
					currentTargetCell = element;
				}

				// found cell LEFT of target cell
				if (leftCell == null && element.matches(lmMoveCommand.getLeftCell())) {
					leftCell = element;
				}

				// found cell RIGHT of target cell
				if (rightCell == null && element.matches(lmMoveCommand.getRightCell())) {
					rightCell = element;
				}

				// found TOP cell
				if (topCell == null && element.matches(lmMoveCommand.getTopCell())) {
					topCell = element;
				}

				// found BOTTOM cell
				if (bottomCell == null && element.matches(lmMoveCommand.getBottomCell())) {
					bottomCell = element;
				}
				
				// found new parent cell
				if (parentCell == null && element.matches(lmMoveCommand.getNewParentCell())) {
					parentCell = element;
				}
				

				// no need to continue searching once the target cell and
				// one of the other cells are found
				if (currentTargetCell != null && leftCell != null || currentTargetCell != null && rightCell != null || currentTargetCell != null && topCell != null
						|| currentTargetCell != null && bottomCell != null
						|| currentTargetCell != null && parentCell != null
						) {
					break;
				}
			}

			MoveOperation operation = null;

			// perform the move relative to the LEFT cell
			if (currentTargetCell != null && leftCell != null) {

				// in a locked model don't allow a move relative to a cell
				// element NOT in the same group
				if (overlay.isLocked()) {
					LayerGroup2 g = leftCell.getParent().getGroup();

					// A target with no parent skips the group check here, while the top and bottom
					// cases reject it.
					if (currentTargetCell.getParent() != null && g.getId() != currentTargetCell.getParent().getGroup().getId()) {
						response.setError("LMMoveCommandExecutor cannot move here in locked model; aborting");
						return response;
					}
				}

				operation = new MoveOperation(currentTargetCell, leftCell, null, null);
			}

			// perform the move relative to the RIGHT cell
			else if (currentTargetCell != null && rightCell != null) {

				// in a locked model don't allow a move relative to a cell
				// element NOT in the same group
				if (overlay.isLocked()) {
					LayerGroup2 g = rightCell.getParent().getGroup();

					if (currentTargetCell.getParent() != null && g.getId() != currentTargetCell.getParent().getGroup().getId()) {
						response.setError("LMMoveCommandExecutor cannot move here in locked model; aborting");
						return response;
					}
				}

				operation = new MoveOperation(currentTargetCell, null, rightCell, null);
			}

			// perform the move relative to the TOP cell
			else if (currentTargetCell != null && topCell != null) {

				// in a locked model don't allow a move relative to a cell
				// element NOT in the same group
				if (overlay.isLocked()) {
					LayerGroup2 g = topCell.getParent().getGroup();

					if (currentTargetCell.getParent() == null || g.getId() != currentTargetCell.getParent().getGroup().getId()) {
						response.setError("LMMoveCommandExecutor cannot move here in locked model; aborting");
						return response;
					}
				}

				// A new layer right after the top cell's layer.
				operation = new MoveOperation(currentTargetCell, topCell.getLayer(), null, null);
			}

			// perform the move relative to the BOTTOM cell
			else if (currentTargetCell != null && bottomCell != null) {

				// in a locked model don't allow a move relative to a cell
				// element NOT in the same group
				if (overlay.isLocked()) {
					LayerGroup2 g = bottomCell.getParent().getGroup();

					if (currentTargetCell.getParent() == null || g.getId() != currentTargetCell.getParent().getGroup().getId()) {
						response.setError("LMMoveCommandExecutor cannot move here in locked model; aborting");
						return response;
					}
				}

				// A new layer right before the bottom cell's layer.
				operation = new MoveOperation(currentTargetCell, null, bottomCell.getLayer(), null);
			}
			else if (currentTargetCell != null && parentCell != null) {

				// in a locked model don't allow a move into a locked parent
				// or into another group
				if (overlay.isLocked()) {

					// In a locked overlay, a locked parent is refused before the group ids are
					// compared.
					if (parentCell.isLocked()) {
						response.setError("LMMoveCommandExecutor cannot move here in locked model; aborting");
						return response;
					}
					
					
					if (currentTargetCell.getParent() == null || (parentCell.getParent().getGroup().getId() != currentTargetCell.getParent().getGroup().getId())) {
						response.setError("LMMoveCommandExecutor cannot move here in locked model; aborting");
						return response;
					}
					
				}

				// Uses the three-argument MoveOperation form, unlike the four-argument moves
				// above.
				operation = new MoveOperation(currentTargetCell, parentCell, null);
			}

			else {
				HeadwayLogger.info("LMMoveCommandExecutor data: " + lmMoveCommand.toString());

				response.setError("LMMoveCommandExecutor has insufficient/incorrect data; aborting");
				return response;
			}

			// check for an invalid operation
			String errorMsg = resolveOperationName(lmMoveCommand, operation, overlay);
			// The project is saved only when this returns null. Any other result is logged and
			// returned as the error.
			if (errorMsg != null) {
				HeadwayLogger.info(errorMsg);

				response.setError(errorMsg);
				return response;
			}

			project.save();

			HeadwayLogger.info(lmMoveCommand.getClass().getName() + " completed and saved");
		} else {
			response.setError("LMMoveCommandExecutor can only update a LocalProject provider; aborting");
		}

		return response;
	}

}
