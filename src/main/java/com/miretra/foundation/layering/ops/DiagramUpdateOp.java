/*
 * An event that asks a LayeringSet to rebuild one diagram's layering through rebuild. It is valid
 * only when the set is present and indexes that diagram.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.LayeringSet;

/**
 * Builds the layering of one diagram of a set again, after the diagram was edited; the diagram
 * keeps its place in the set.
 */
public class DiagramUpdateOp extends LayeringEvent {

	private final LayeringSet set;
	private final LayeringModel diagram;

	public DiagramUpdateOp(LayeringSet set, LayeringModel diagram) {
		this.set = set;
		this.diagram = diagram;
	}

	@Override
	public String validate() {
		return set == null || set.indexOf(diagram) < 0 ? "The diagram is not in the set" : null;
	}

	@Override
	public String execute() {
		// Like DiagramChangeOp, execute relies on an earlier validate; a null set would fail here.
		set.rebuild(diagram);
		return null;
	}

	@Override
	public LayeringModel getModel() {
		return diagram;
	}
}
