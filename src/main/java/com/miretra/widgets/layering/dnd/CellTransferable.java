/*
 * Wraps either a Cell array or a DropData for drag and drop, and offers exactly one flavor, chosen
 * by which constructor was used.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Cell;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Cells dragged within the program, or the {@link DropData} of cells dragged out of a diagram.
 */
public class CellTransferable implements Transferable {

	/** The flavor of dragged cells (a Cell[]). */
	public static final DataFlavor CELLS = new DataFlavor(Cell[].class, "Cells");
	/** The flavor of cells with the diagram they come from. */
	public static final DataFlavor DROP_DATA = new DataFlavor(DropData.class, "Diagram cells");

	private final Object data;

	public CellTransferable(Cell[] cells) {
		this.data = cells;
	}

	public CellTransferable(DropData data) {
		this.data = data;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// DropData, including its subclass DiagramTransferData, is offered as DROP_DATA, and a
		// Cell array as CELLS.
		return new DataFlavor[] { data instanceof DropData ? DROP_DATA : CELLS };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Only that single flavor is accepted, so asking a DropData transferable for CELLS makes
		// getTransferData throw UnsupportedFlavorException.
		return getTransferDataFlavors()[0].equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
		return data;
	}
}
