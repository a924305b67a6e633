package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Layer;

import java.awt.Cursor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * <p>Title: LayerDragSource</p>
 *
 * <p>Description: Drag source using the DragSourceListener interface.</p>
 */
public class LayerDragSource implements DragGestureListener, DragSourceListener
{
	protected LayerDragView view;


	public LayerDragSource(LayerDragView view)
	{
		this.view = view;
		DragSource ds = DragSource.getDefaultDragSource();
		// Copy or move gestures on the view's component are reported to dragGestureRecognized.
		ds.createDefaultDragGestureRecognizer(view.getComponent(), DnDConstants.ACTION_COPY_OR_MOVE, this);
	}


	public void dragGestureRecognized(DragGestureEvent dge)
	{
		//Get the selected layers
		Layer[] selected = view.getSelectedItems();

		// A null or empty selection starts no drag, so beginDrag is not called and the dragging
		// flag is left alone.
		if (selected != null && selected.length > 0)
		{
			//Create transferable
			LayerTransferable drag = new LayerTransferable(selected);

			//Start the drag
			dge.startDrag(cursorForAction(dge.getDragAction()), drag, this);

			//Set the dragging flag
			LayerTransferable.setDragging(true);

			//Notify the view that drag begun
			view.beginDrag();
		}
	}


	/**
	 * Inner method for finding the cursor for the given drop action.
	 */
	private Cursor cursorForAction(int action)
	{
		// Any action other than move, such as link, gets the copy cursor.
		switch (action)
		{
			case DnDConstants.ACTION_COPY:
				return DragSource.DefaultCopyDrop;
			case DnDConstants.ACTION_MOVE:
				return DragSource.DefaultMoveDrop;
			default:
				return DragSource.DefaultCopyDrop;
		}
	}


	public void dragEnter(DragSourceDragEvent dsde)
	{
	}


	public void dragOver(DragSourceDragEvent dsde)
	{
	}


	public void dragExit(DragSourceEvent dse)
	{
	}


	public void dropActionChanged(DragSourceDragEvent dsde)
	{
	}


	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		// Cleared here as well as in the target's drop, so the flag is reset even when the drag
		// ends outside any layer drop target.
		LayerTransferable.clearDragging();

		//Notify the view that drag ended
		view.endDrag();
	}
}
