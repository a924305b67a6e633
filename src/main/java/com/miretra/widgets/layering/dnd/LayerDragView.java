/*
 * Contract a layer view implements so the drag source and drop target can reach its component,
 * bracket a drag with begin and end calls, supply the selected layers, and receive exit, over and
 * drop events.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Layer;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JComponent;

public interface LayerDragView
{
	public JComponent getComponent();


	public void beginDrag();


	public void endDrag();


	/**
	 * Returns an array of layers to be dragged
	 */
	public Layer[] getSelectedItems();


	public void handleDragExit(DropTargetEvent dte);


	public void handleDragOver(DropTargetDragEvent dtde);


	public void handleDrop(DropTargetDropEvent dtde, Object data) throws Exception;
}
