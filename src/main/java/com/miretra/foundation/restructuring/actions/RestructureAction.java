/*
 * Holds a layout kind, a full flag and a selection flag for one whole-model step. createChange
 * packs kind and full with the given root into a StructureChange without looking at selected, so
 * callers check isSelected before running it.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.restructuring.StructureChange;

/**
 * A whole-model layout step of a restructure plan (flatten, suggest clusters, tidy), run on the
 * root of the codemap when it is selected.
 */
public class RestructureAction {

	private final String kind;
	private final boolean full;
	/**
	 * Starts false, so a new step is unselected until setSelected is called.
	 */
	private boolean selected;

	public RestructureAction(String kind, boolean full) {
		this.kind = kind;
		this.full = full;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The change this step makes below the root. */
	public StructureChange createChange(ViewNode root) {
		return new StructureChange(kind, root, full);
	}
}
