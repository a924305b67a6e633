/*
 * A plain value pair of a source diagram and the dragged cells; the array is stored as given, not
 * copied.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Cells dragged from a diagram, with the diagram they come from.
 */
public class DropData {

	/** The diagram the cells come from, or null. */
	public final LayeringModel model;
	public final Cell[] cells;

	public DropData(LayeringModel model, Cell[] cells) {
		this.model = model;
		this.cells = cells;
	}
}
