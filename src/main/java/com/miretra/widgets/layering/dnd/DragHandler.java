/*
 * Registers itself as the drag gesture listener on the drop target's component, and starts a drag
 * that carries the component's selected cells.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Cell;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

/**
 * Lets the selected cells of a diagram component be dragged (moved, or copied with the copy
 * modifier) onto a diagram.
 */
public class DragHandler implements DragGestureListener {

	private final LayeringDropTarget source;

	public DragHandler(LayeringDropTarget source) {
		this.source = source;
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(source.getTargetComponent(),
				DnDConstants.ACTION_COPY_OR_MOVE, this);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		Cell[] cells = source.getSelectedCells();
		// Without a selection no drag starts, and DragState keeps its old action.
		if (cells == null || cells.length == 0) return;
		DragState.setAction(event.getDragAction());
		// A null cursor leaves the drag cursor to the default handling.
		event.startDrag(null, new CellTransferable(cells));
	}
}
