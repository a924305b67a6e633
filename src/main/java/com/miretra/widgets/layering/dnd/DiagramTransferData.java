/*
 * A DropData subclass that exposes its source diagram under a second name; the constructor also
 * passes it as DropData's model, so sourceDiagram and model always hold the same value.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringModel;

/**
 * What a drag out of a list of diagrams or out of the model carries: the cells dragged, and the
 * diagram they stand for when a whole diagram is dragged (null when they come from the model).
 */
public class DiagramTransferData extends DropData {

	/** The diagram dragged, or null when the cells come from the model. */
	public final LayeringModel sourceDiagram;

	public DiagramTransferData(Cell[] cells, LayeringModel sourceDiagram) {
		super(sourceDiagram, cells);
		this.sourceDiagram = sourceDiagram;
	}
}
