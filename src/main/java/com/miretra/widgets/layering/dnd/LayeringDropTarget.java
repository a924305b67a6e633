/*
 * The contract between a diagram component and DragHandler and DropHandler. The handlers read the
 * selection and the component. They call beginInteraction when a drag enters, dragOver while it
 * moves and drop on release, then dragExit followed by endInteraction.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Cell;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JComponent;

/**
 * A diagram component that cells can be dragged from and dropped on; a {@link DropHandler} and a
 * {@link DragHandler} connect it to drag and drop.
 */
public interface LayeringDropTarget {

	/**
	 * The cells a drag from the component carries, or null when there are none to drag.
	 */
	Cell[] getSelectedCells();

	JComponent getTargetComponent();

	void dragExit(DropTargetEvent event);

	void dragOver(DropTargetDragEvent event);

	/**
	 * Drops the transferred data (a cell, cells, or {@link DropData}) at the event's location.
	 */
	void drop(DropTargetDropEvent event, Object dropData);

	/** Told when a drag enters the component. */
	void beginInteraction();

	/** Told when a drag leaves or ends on the component. */
	void endInteraction();
}
