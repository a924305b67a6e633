/*
 * Registers itself as an active drop target on the component, and copies the drag's copy-or-move
 * choice into DragState on every event. An accepted drag opens an interaction on the target with
 * beginInteraction. Every exit and every drop, whether accepted, rejected or failing, ends with
 * dragExit and then endInteraction.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.logging.HeadwayLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JOptionPane;

/**
 * Makes a diagram component a drop target for cells: it follows the drag (and the user's copy or
 * move choice) over the component and hands the dropped cells to it.
 */
public class DropHandler extends DropTargetAdapter {

	private final LayeringDropTarget target;

	public DropHandler(LayeringDropTarget target) {
		this.target = target;
		new DropTarget(target.getTargetComponent(), DnDConstants.ACTION_COPY_OR_MOVE, this, true);
	}

	private static DataFlavor flavorOf(Transferable t) {
		// DROP_DATA is tried first, so data offering both flavors arrives as DropData.
		if (t.isDataFlavorSupported(CellTransferable.DROP_DATA)) return CellTransferable.DROP_DATA;
		if (t.isDataFlavorSupported(CellTransferable.CELLS)) return CellTransferable.CELLS;
		return null;
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		if (flavorOf(event.getTransferable()) == null) {
			event.rejectDrag();
			return;
		}
		target.beginInteraction();
		DragState.setAction(event.getDropAction());
	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
		DragState.setAction(event.getDropAction());
		target.dragOver(event);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {
		DragState.setAction(event.getDropAction());
	}

	@Override
	public void dragExit(DropTargetEvent event) {
		target.dragExit(event);
		target.endInteraction();
	}

	@Override
	public void drop(DropTargetDropEvent event) {
		try {
			DataFlavor flavor = flavorOf(event.getTransferable());
			// A drop is refused when its flavor is unknown, and also when its action is neither
			// copy nor move.
			if (flavor == null || (event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
				event.rejectDrop();
				return;
			}
			event.acceptDrop(event.getDropAction());
			DragState.setAction(event.getDropAction());
			try {
				target.drop(event, event.getTransferable().getTransferData(flavor));
				event.dropComplete(true);
			} catch (Exception e) {
				HeadwayLogger.logStackTrace(e);
				event.dropComplete(false);
				JOptionPane.showMessageDialog(target.getTargetComponent(),
						e.getMessage() != null ? e.getMessage() : "Unable to drop the selected item.", "Drop ...",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} finally {
			target.dragExit(event);
			target.endInteraction();
		}
	}
}
