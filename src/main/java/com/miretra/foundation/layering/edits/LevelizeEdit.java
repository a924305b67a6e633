/*
 * Collects the selected cells that have children when the edit is built. On apply it runs one
 * levelize operation for each collected cell, or a single one with a null cell when none was
 * collected. Validation adds a check for the dependency graph to the runtime-edit checks on the
 * diagram.
 */
package com.miretra.foundation.layering.edits;

import com.miretra.foundation.graph.SlicedGraph;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ops.LevelizeOperation;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts cells of a diagram into layers by their dependencies: the cells inside each selected cell
 * that has some, or the top cells of the diagram when no such cell is selected. Deep levelizing
 * does the same inside every nested cell.
 */
public class LevelizeEdit extends RuntimeEdit {

	private final List<Cell> containers = new ArrayList<Cell>();
	private final SlicedGraph graph;
	private final boolean deep;

	public LevelizeEdit(RuntimeDiagram diagram, List selection, SlicedGraph graph, boolean deep) {
		super(diagram);
		this.graph = graph;
		this.deep = deep;
		// A null selection, and items that are not cells or that have no children, leave the list
		// empty, which makes the edit levelize the top cells.
		if (selection != null)
			for (Object o : selection)
				if (o instanceof Cell && ((Cell) o).hasChildren())
					containers.add((Cell) o);
	}

	@Override
	public String validate() {
		String error = super.validate();
		if (error != null) return error;
		if (graph == null) return "No dependencies to levelize by";
		return null;
	}

	@Override
	public void applyChanges() {
		// Null is passed in place of a cell for the top of the diagram; both branches pass the
		// same deep flag.
		if (containers.isEmpty())
			new LevelizeOperation(getLayering(), null, graph, deep).execute();
		for (Cell c : containers)
			new LevelizeOperation(getLayering(), c, graph, deep).execute();
	}

	public boolean isDeep() {
		return deep;
	}

	@Override
	public boolean isCreating() {
		return false;
	}
}
