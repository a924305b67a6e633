/*
 * Applies a SpecOperation to one cell of a named layering overlay in a local project, then saves
 * the project. execute resolves the overlay with findOverlay and the cell with findCell, then runs
 * the operation through resolveOperationName. Each failure along the way sets an error text on the
 * response and returns at once, so the only path that leaves the response without an error is the
 * one that saved.
 */
package com.brivimex.api.executors.layering;

import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.operations.SpecOperation;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.LMAddToSpecCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

public class LMAddToSpecCommandExecutor extends LayeringCommandExecutor {

	public LMAddToSpecCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof LMAddToSpecCommand;
	}
	
	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		LMAddToSpecCommand lmAddToSpecCommand = (LMAddToSpecCommand) command;
		CommandResponse response = new CommandResponse(command);
		
	    // Only a LocalProject provider can be edited and saved; any other provider gets an error
	    // and reaches the final return untouched.
	    if (modelViewProvider.getProvider() instanceof LocalProject) {
	        LocalProject project = (LocalProject)modelViewProvider.getProvider();
			
			// find the user specified overlay in the layering system
			 PackageNode overlay = findOverlay(lmAddToSpecCommand, project);
			
			 // findOverlay gives null when the command names no overlay or no overlay matches;
			 // "structure spec" in any letter case picks the first physical overlay, while other
			 // names must match exactly.
			 if (overlay == null) {
				 HeadwayLogger.info(lmAddToSpecCommand.getClass().getName() 
							+ " data: " + lmAddToSpecCommand.toString());
					
					response.setError(lmAddToSpecCommand.getClass().getName()
							+ " must define overlay; aborting");
					return response;
			 }
			 
			// Null here means no element of the overlay matched the command's cell to modify.
			LayerElement currentTargetCell = findCell(lmAddToSpecCommand, overlay);
			Operation operation = null;
			if (currentTargetCell != null) {

                // The string "false" is the only difference from the remove-from-spec executor,
                // which passes "true".
                operation = new SpecOperation(currentTargetCell, "false");

                // check for an invalid operation
                String errorMsg = resolveOperationName(lmAddToSpecCommand, operation, overlay);
                // A non-null text is the failure reason returned by the operation's execute; the
                // save below is then skipped.
                if (errorMsg != null) {
                    HeadwayLogger.info(errorMsg);

					response.setError(errorMsg);
					return response;
				}
				
				project.save();
				
				HeadwayLogger.info(lmAddToSpecCommand.getClass().getName()
						+ " completed and saved");
			}
			else {
				HeadwayLogger.info(lmAddToSpecCommand.getClass().getName() 
						+ " data: " + lmAddToSpecCommand.toString());
				
				response.setError(lmAddToSpecCommand.getClass().getName()
						+ " has insufficient/incorrect data; aborting");
				return response;
			}
		}
	    else {
			response.setError(lmAddToSpecCommand.getClass().getName()
					+ " can only update a LocalProject provider; aborting");
	    }
	    
		return response;		
	}
	
}
