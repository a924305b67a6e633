/*
 * Runs a DeleteContentsOperation on one cell of a named overlay in a local project and saves the
 * project once it succeeds. The overlay comes from findOverlay, the cell from findCell, and
 * resolveOperationName executes the operation and hands back its error text. Each failure, whether
 * a wrong provider, an unknown overlay, an unmatched cell or an operation error, is reported as an
 * error on the response, and the project is left unsaved.
 */
package com.brivimex.api.executors.layering;

import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.operations.DeleteContentsOperation;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.LMDeleteContentsCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

public class LMDeleteContentsCommandExecutor extends LayeringCommandExecutor {

	public LMDeleteContentsCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof LMDeleteContentsCommand;
	}
	
	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		LMDeleteContentsCommand lmDeleteContentsCommand = (LMDeleteContentsCommand) command;
		CommandResponse response = new CommandResponse(command);
		
	    // Other provider types are rejected with an error message and nothing is changed.
	    if (modelViewProvider.getProvider() instanceof LocalProject) {

	    	LocalProject project = (LocalProject)modelViewProvider.getProvider();
			
			// find the user specified overlay in the layering system
			 PackageNode overlay = findOverlay(lmDeleteContentsCommand, project);
			
			 // A null overlay means the command named none, the project has no overlays, or no
			 // overlay name matched.
			 if (overlay == null) {
				 HeadwayLogger.info(lmDeleteContentsCommand.getClass().getName() 
							+ " data: " + lmDeleteContentsCommand.toString());
					
					response.setError(lmDeleteContentsCommand.getClass().getName()
							+ " must define overlay; aborting");
					return response;
			 }
			 
			// findCell returns the first overlay element that matches the command's cell to
			// modify, or null when none does.
			LayerElement currentTargetCell = findCell(lmDeleteContentsCommand, overlay);
			Operation operation = null;
			if (currentTargetCell != null) {

				operation = new DeleteContentsOperation(currentTargetCell);

				// check for an invalid operation
				String errorMsg = resolveOperationName(lmDeleteContentsCommand, operation, overlay);
				// The operation's own failure text becomes the response error, and save is
				// skipped.
				if (errorMsg != null) {
					HeadwayLogger.info(errorMsg);

					response.setError(errorMsg);
					return response;
				}

				// Reached only after the operation reported success.
				project.save();
				
				HeadwayLogger.info(lmDeleteContentsCommand.getClass().getName()
						+ " completed and saved");
			}
			else {
				HeadwayLogger.info(lmDeleteContentsCommand.getClass().getName() 
						+ " data: " + lmDeleteContentsCommand.toString());
				
				response.setError(lmDeleteContentsCommand.getClass().getName()
						+ " has insufficient/incorrect data; aborting");
				return response;
			}
		}
	    else {
			response.setError(lmDeleteContentsCommand.getClass().getName()
					+ " can only update a LocalProject provider; aborting");
	    }
	    
		return response;		
	}
	
	
}
