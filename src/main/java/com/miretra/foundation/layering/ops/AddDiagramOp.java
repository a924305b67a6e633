package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.LayeringSet;

/**
 * Adds a diagram at the end of a set of diagrams, building its runtime layering. When selecting,
 * the new layering becomes the one dependencies are checked against.
 */
public class AddDiagramOp extends LayeringEvent {

	private final LayeringSet set;
	private final LayeringModel diagram;
	private final boolean selecting;

	public AddDiagramOp(LayeringSet set, LayeringModel diagram, boolean selecting) {
		this.set = set;
		this.diagram = diagram;
		this.selecting = selecting;
	}

	@Override
	public String validate() {
		if (set == null || diagram == null) return "No diagram to add";
		return set.indexOf(diagram) >= 0 ? "The diagram is already in the set" : null;
	}

	@Override
	public String execute() {
		set.addDiagram(diagram);
		if (selecting) set.select(set.getCount() - 1);
		return null;
	}

	@Override
	public LayeringModel getModel() {
		return diagram;
	}

	public boolean isSelecting() {
		return selecting;
	}
}
