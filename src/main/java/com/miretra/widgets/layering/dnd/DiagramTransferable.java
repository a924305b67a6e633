/*
 * Carries a single cell with its diagram, as a DiagramTransferData under one flavor. It also keeps
 * a static dropped flag that drag code sets and reads across all instances.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A diagram (or a cell of the model) being dragged, as {@link DiagramTransferData}. Whether the
 * last drag ended in a drop is kept for all drags alike.
 */
public class DiagramTransferable implements Transferable {

	/** The flavor of the data dragged. */
	public static final DataFlavor DIAGRAM = new DataFlavor(DiagramTransferData.class, "Diagram");

	/**
	 * Static and volatile: there is one value for every drag, writes are seen at once by other
	 * threads, and it changes only through setDropped.
	 */
	private static volatile boolean dropped = false;

	private final DiagramTransferData data;

	/**
	 * @param cell    the cell standing for what is dragged
	 * @param diagram the diagram dragged, or null when the cell comes from the model
	 */
	public DiagramTransferable(Cell cell, LayeringModel diagram) {
		// The data is built once here, so every getTransferData call returns the same object.
		this.data = new DiagramTransferData(new Cell[] { cell }, diagram);
	}

	/** Whether the last drag ended in a drop. */
	public static boolean isDropped() {
		return dropped;
	}

	public static void setDropped(boolean d) {
		dropped = d;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DIAGRAM };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DIAGRAM.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return data;
	}
}
