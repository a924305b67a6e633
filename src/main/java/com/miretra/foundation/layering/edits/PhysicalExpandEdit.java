/*
 * Expands one cell on apply by running an expand op on the runtime layering, with the cell, the
 * dependency graph and the layout settings of the layering's container. It counts as a creating
 * edit.
 */
package com.miretra.foundation.layering.edits;

import com.miretra.foundation.graph.SlicedGraph;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerItem;
import com.miretra.foundation.layering.LayeringContainer;
import com.miretra.foundation.layering.LayeringTechnology;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.ops.ExpandOp;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;

/**
 * Expands a cell into the model below its pattern: a nested cell is made for each child of the
 * item the pattern stands for, laid out by the dependencies of the graph.
 */
public class PhysicalExpandEdit extends ExpandEdit {

	private final SlicedGraph graph;

	/**
	 * @param language the language the model comes from (its nodes carry their own names, so the
	 *                 expansion needs nothing more from it)
	 */
	public PhysicalExpandEdit(RuntimeDiagram diagram, LayerItem item, SlicedGraph graph, LayeringTechnology language) {
		super(diagram, item);
		this.graph = graph;
	}

	@Override
	public void applyChanges() {
		LayeringContainer c = getLayering().getContainer();
		// Only a cell container carries layout settings; any other container, or none, gives the
		// op null settings.
		LayoutSettings settings = c instanceof CellContainer ? ((CellContainer) c).getSettings() : null;
		// The item kept by the base edit is cast to a cell, so it must be a cell for the expansion
		// to run.
		new ExpandOp(getLayering(), (Cell) item, graph, settings).execute();
	}

	@Override
	public boolean isCreating() {
		return true;
	}
}
