package com.brivimex.api.executors.layering;

import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.CellOverlayCommand;
import com.brivimex.api.executors.AbstractCommandExecutor;

import java.util.Iterator;
import java.util.List;

/**
 * Shared lookups for executors that act on one cell of one named overlay in a LocalProject.
 */
abstract public class LayeringCommandExecutor extends AbstractCommandExecutor {

	public LayeringCommandExecutor() {
		super();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Returns null when the command names no overlay, no overlay matches, or the layering system
	 * has none. "structure spec" is matched in any case and maps to the first physical overlay.
	 * Other names must match exactly, case included.
	 */
	protected PackageNode findOverlay(CellOverlayCommand command, LocalProject project) {
		PackageNode overlay = null;
		
		if (command.getOverlay() != null) {
			
			// check for the structure spec overlay
			if (command.getOverlay().toLowerCase().equals("structure spec")) {
				
				// check in case there are no physical layers defined
				if (project.getLayeringModel().getPhysicalLayeringSystem() != null && project.getLayeringModel().getPhysicalLayeringSystem().getOverlayCount() > 0) {
					
					// take the first physical layer
					overlay = project.getLayeringModel().getPhysicalLayeringSystem().getOverlay(0);
				}
			}
			else {
				LayeringSystem layeringSystem = project.getLayeringModel().getLayeringSystem();
				
				// check in case there are no layers defined
				if (layeringSystem != null && layeringSystem.getOverlayCount() > 0) {
					
					// attempt to find the user specified layer
					for (int j = 0; j < layeringSystem.getOverlayCount(); j++) {
						// There is no break, so if several overlays share the name, the last one
						// wins.
						if (layeringSystem.getOverlay(j).getName().equals(command.getOverlay())) {
							overlay = layeringSystem.getOverlay(j);
						}
					}
				}
			}
			
		}
		
		return overlay;
	}

	/**
	 * Returns the first element that matches the cell to modify, or null if none does. The overlay
	 * must be non-null.
	 */
	protected LayerElement findCell(CellOverlayCommand command, PackageNode overlay) {
		LayerElement currentTargetCell = null;
		
		List elems = overlay.getElements(true, false);
		for (Iterator it = elems.iterator(); it.hasNext();) {
			LayerElement element = (LayerElement) it.next();
			
			// found cell to modify
			if (element.matches(command.getCellToModify())) {
				currentTargetCell = element;
			}			
			
			// no need to continue searching once found
			if (currentTargetCell != null) {
				break;
			}
		}
		
		return currentTargetCell;
	}

	/**
	 * Runs the operation. Returns null when it succeeded, else the reason it failed.
	 */
	protected String resolveOperationName(CellOverlayCommand command, Operation operation, PackageNode overlay) {
		String errorMsg = null;
		
		// Gives the operation's error, or null when it ran. Only a null operation produces the
		// built-in "aborting because" message.
		if (operation != null) {
			errorMsg = operation.execute();
		}
		else {
			// something went wrong; did not find the object to operate on
			HeadwayLogger.info(command.getClass().getName() + " data: " + command.toString());
			
			String reason = (operation == null ? "operation is null" : "operation is invalid");
			errorMsg = command.getClass().getName() + " operation invalid; " + "aborting because " + reason;
		}
		
		return errorMsg;
	}
	
}
