/*
 * Receives drops of layer data on a view's component. On entering, it scans the offered flavors
 * for one whose class is a LayerSelection, Layer or LayerHierarchy type and stores the result in
 * fields. Later drag-over and action-change events accept or reject using that stored result. The
 * drop reads data in the stored flavor and hands it to the view's handleDrop. Once drop starts, it
 * clears the LayerTransferable dragging flag on every exit path.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerHierarchy;
import com.miretra.logging.HeadwayLogger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JOptionPane;

/**
 * <p>Title: LayerDropTarget</p>
 *
 * <p>Description: Drop target using the DropTargetListener interface.</p>
 */
public class LayerDropTarget implements DropTargetListener
{
	protected LayerDragView view;

	protected DropTarget dropTarget;
	protected boolean acceptable;
	protected DataFlavor flavor;


	public LayerDropTarget(LayerDragView view)
	{
		this.view = view;
		// The DropTarget is active from construction on the view's component and accepts copy or
		// move.
		this.dropTarget = new DropTarget(view.getComponent(), DnDConstants.ACTION_COPY_OR_MOVE, this, true);
	}


	public void dragEnter(DropTargetDragEvent dtde)
	{
		// The flavor must be chosen first, because acceptDragAction reads the acceptable flag that
		// chooseFlavor sets.
		chooseFlavor(dtde);
		acceptDragAction(dtde);
	}


	public void dragExit(DropTargetEvent dte)
	{
		view.handleDragExit(dte);
	}


	public void dragOver(DropTargetDragEvent dtde)
	{
		acceptDragAction(dtde);

		// Optional for the view to manage in some specific context
		view.handleDragOver(dtde);
	}


	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		acceptDragAction(dtde);
	}


	public void drop(DropTargetDropEvent dtde)
	{
		try
		{
			int action = dtde.getDropAction();
			// Keeps only the copy and move bits; e.g. ACTION_LINK alone gives 0, so the drop is
			// rejected before any data is read.
			int actn = action & DnDConstants.ACTION_COPY_OR_MOVE;

			if (actn != 0)
			{
				dtde.acceptDrop(dtde.getDropAction());
			}
			else
			{
				dtde.rejectDrop();
				return;
			}

			Transferable t = dtde.getTransferable();

			try
			{
				// Uses the flavor picked at dragEnter. Any exception from reading or from
				// handleDrop lands in the catch, so dropComplete reports false and a dialog shows
				// the message or a default text.
				Object data = t.getTransferData(flavor);

				// Send info back to the layer drag view to handle the drop
				view.handleDrop(dtde, data);

				dtde.dropComplete(true);
			}
			catch (Exception e)
			{
				HeadwayLogger.logStackTrace(e);

				dtde.dropComplete(false);

				// Display an informative error message to the user
				JOptionPane.showMessageDialog(view.getComponent(), e.getMessage() != null ? e.getMessage() : "Unable to drop the selected item.", "Drop ...", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		finally
		{
			LayerTransferable.clearDragging();
		}

	}


	protected boolean acceptDragAction(DropTargetDragEvent dtde)
	{
		boolean accepted = false;

		int srcActions = dtde.getSourceActions();
		int dragAct = dtde.getDropAction();
		// Rejects when no known flavor was found or the source offers neither copy nor move. If
		// the user's action has no copy or move bit, copy is accepted instead; e.g. a link-only
		// action from a copy-capable source becomes copy.
		if (!acceptable || (srcActions & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
		{
			dtde.rejectDrag();
		}
		else if ((dragAct & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
		{
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
			accepted = true;
		}
		else
		{
			dtde.acceptDrag(dragAct);
			accepted = true;
		}
		return accepted;
	}


	protected void chooseFlavor(DropTargetDragEvent dtde)
	{
		// Picks the first supported flavor on offer and records whether
		// the drag can be accepted at all
		acceptable = false;
		DataFlavor[] df = dtde.getCurrentDataFlavors();
		for (int i = 0; i < df.length; i++)
		{
			// The loop stops at the first flavor matching any of the three types, so offer order
			// decides which flavor is used.
			Class dfc = df[i].getRepresentationClass();

			if (LayerSelection.class.isAssignableFrom(dfc))
			{
				flavor = df[i];
				acceptable = true;
				break;
			}

			else if (Layer.class.isAssignableFrom(dfc))
			{
				flavor = df[i];
				acceptable = true;
				break;
			}

			else if (LayerHierarchy.class.isAssignableFrom(dfc))
			{
				flavor = df[i];
				acceptable = true;
				break;
			}
		}
	}
}
