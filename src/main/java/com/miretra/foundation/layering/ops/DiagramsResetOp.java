/*
 * An event that calls reset on a LayeringSet. Its only check is that the set is not null. getModel
 * reports the set's first diagram, because the event concerns the whole set rather than one
 * diagram.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.LayeringSet;

/**
 * Rebuilds every layering of a set of diagrams from the diagrams of its system, dropping the
 * diagrams added to the set since.
 */
public class DiagramsResetOp extends LayeringEvent {

	private final LayeringSet set;

	public DiagramsResetOp(LayeringSet set) {
		this.set = set;
	}

	@Override
	public String validate() {
		return set == null ? "No set of diagrams" : null;
	}

	@Override
	public String execute() {
		set.reset();
		return null;
	}

	/**
	 * The first diagram of the set after the reset; null when the set holds none (the reset is
	 * about all of them, not one).
	 */
	@Override
	public LayeringModel getModel() {
		// This is read after execute, so it reflects the set as it is after the reset. It gives
		// null both for a null set and for an empty one.
		return set != null && set.size() > 0 ? set.getModel(0) : null;
	}
}
