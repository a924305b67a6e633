/*
 * An event that removes one diagram from a LayeringSet. It also carries a flag, read through
 * requestsComponentMap, that asks for a component map in the diagram's place. The class itself
 * only performs the removal; building the map is left to whoever reads the flag.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.LayeringSet;

/**
 * Takes a diagram out of a set of diagrams. When asked, the listeners put a component map generated
 * from the model in its place, under the diagram's name.
 */
public class DiagramChangeOp extends LayeringEvent {

	private final LayeringSet set;
	private final LayeringModel diagram;
	/**
	 * Stored only to be reported by requestsComponentMap; execute never reads it.
	 */
	private final boolean componentMap;

	/**
	 * @param componentMap whether a component map is generated in place of the diagram
	 */
	public DiagramChangeOp(LayeringSet set, LayeringModel diagram, boolean componentMap) {
		this.set = set;
		this.diagram = diagram;
		this.componentMap = componentMap;
	}

	@Override
	public String validate() {
		// Validation fails for a null set and for a diagram the set does not hold, which indexOf
		// reports as a negative index.
		return set == null || set.indexOf(diagram) < 0 ? "The diagram is not in the set" : null;
	}

	@Override
	public String execute() {
		// execute does not validate, so it relies on validate having passed beforehand: set is
		// used here without a null check.
		set.removeDiagram(diagram);
		return null;
	}

	/** Whether a component map is to be generated in place of the diagram taken out. */
	public boolean requestsComponentMap() {
		return componentMap;
	}

	@Override
	public LayeringModel getModel() {
		return diagram;
	}
}
