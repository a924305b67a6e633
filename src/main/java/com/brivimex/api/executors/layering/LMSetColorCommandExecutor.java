/*
 * Sets a cell colour in a named overlay of a local project, using a SetForegroundColorOperation
 * when the command's foreground flag is set and a SetColorOperation otherwise. The colour string
 * is parsed with Color.decode, the operation is run by resolveOperationName, and the project is
 * saved only when no error comes back. Missing overlays, unmatched cells, wrong providers and
 * operation errors are each reported on the response with an early return.
 */
package com.brivimex.api.executors.layering;

import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.operations.SetColorOperation;
import com.miretra.foundation.layering.operations.SetForegroundColorOperation;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.LMSetColorCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;

import java.awt.Color;

public class LMSetColorCommandExecutor extends LayeringCommandExecutor {

	public LMSetColorCommandExecutor() {
		super();
	}

	@Override
	public boolean accepts(ServerCommand command) {
		return command instanceof LMSetColorCommand;
	}
	
	@Override
	public CommandResponse execute(ModelViewProvider modelViewProvider, ServerCommand command) {
		LMSetColorCommand lmSetColorCommand = (LMSetColorCommand) command;
		CommandResponse response = new CommandResponse(command);
		
	    // Only a LocalProject is accepted; any other provider gets an error and no change.
	    if (modelViewProvider.getProvider() instanceof LocalProject) {
	        LocalProject project = (LocalProject)modelViewProvider.getProvider();
			
			// find the user specified overlay in the layering system
			 PackageNode overlay = findOverlay(lmSetColorCommand, project);
			
			 // Null when no overlay name is given, none exist, or none matches; "structure spec"
			 // in any letter case selects the first physical overlay.
			 if (overlay == null) {
				 HeadwayLogger.info(lmSetColorCommand.getClass().getName() 
							+ " data: " + lmSetColorCommand.toString());
					
					response.setError(lmSetColorCommand.getClass().getName()
							+ " must define overlay; aborting");
					return response;
			 }
			 
			// First element matching the command's cell to modify, or null.
			LayerElement currentTargetCell = findCell(lmSetColorCommand, overlay);
			Operation operation = null;
			if (currentTargetCell != null) {
				SetColorOperation setColorOperation;

				// Both branches decode the same colour string; only the operation class depends on
				// isForeGround.
				if (lmSetColorCommand.isForeGround()) {
					// Color.decode reads the string as an integer in decimal, 0x or # form, so
					// "#336699" becomes red 51, green 102, blue 153; a string it cannot parse
					// throws NumberFormatException out of execute instead of setting a response
					// error.
					setColorOperation = new SetForegroundColorOperation(currentTargetCell, Color.decode(lmSetColorCommand.getColor()));
				} else {
					setColorOperation = new SetColorOperation(currentTargetCell, Color.decode(lmSetColorCommand.getColor()));
				}
				operation = setColorOperation;

				// check for an invalid operation
				String errorMsg = resolveOperationName(lmSetColorCommand, operation, overlay);
				// The operation's failure text is returned as the error, and the save is skipped.
				if (errorMsg != null) {
					HeadwayLogger.info(errorMsg);

					response.setError(errorMsg);
					return response;
				}

				// Reached only after the colour operation succeeded.
				project.save();

				HeadwayLogger.info(lmSetColorCommand.getClass().getName()
						+ " completed and saved");
			}
			else {
				HeadwayLogger.info(lmSetColorCommand.getClass().getName() 
						+ " data: " + lmSetColorCommand.toString());
				
				response.setError(lmSetColorCommand.getClass().getName()
						+ " has insufficient/incorrect data; aborting");
				return response;
			}
		}
	    else {
			response.setError(lmSetColorCommand.getClass().getName()
					+ " can only update a LocalProject provider; aborting");
	    }
	    
		return response;		
	}
	
	
}
