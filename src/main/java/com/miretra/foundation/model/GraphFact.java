/*
 * Declares the view flags that every node or edge fact carries. A Flags object is mutable and may
 * be handed to several facts, and whatever is set through one of them shows on all the facts that
 * hold it.
 */
package com.miretra.foundation.model;

/**
 * A node or edge of a graph view, with the flags the view shows it by.
 */
public interface GraphFact {

	/** The view flags (named apart from an edge's own kind bits, {@code Edge.getFlags()}). */
	Flags getFactFlags();

	/**
	 * Whether a fact is hidden and whether it is selected.
	 */
	final class Flags {
		private boolean hidden;
		private boolean selected;

		public boolean isHidden() {
			return this.hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		/**
		 * 1 for a selected fact, 0 for one that is not.
		 */
		public int getSelectionState() {
			return this.selected ? 1 : 0;
		}
	}
}
