/*
 * Describes what a graph view currently shows: its selection model and, if layout was refused, a
 * text reason. Selection is an ordered list whose last entry is the primary item.
 */
package com.miretra.widgets.graph;

import com.miretra.foundation.diagram.SelectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a graph view shows at a time: the items selected in it and, when the graph could not be
 * laid out, the reason.
 */
public interface GraphViewState {

	Selection getSelectionModel();

	/** Why the graph is not drawn (too big, say), or null when it is. */
	String getLayoutProblem();

	/** The items selected in a graph view; the primary one is the one picked last. */
	class Selection {

		private final List<SelectionItem> items = new ArrayList<SelectionItem>();

		/** The item picked last, or null when nothing is selected. */
		public SelectionItem getPrimary() {
			return items.isEmpty() ? null : items.get(items.size() - 1);
		}

		public List<SelectionItem> getSelected() {
			// A read-only view of the live list, so it changes as the selection changes.
			return Collections.unmodifiableList(items);
		}

		public boolean isSelected(SelectionItem item) {
			return items.contains(item);
		}

		/** Selects the item alone, or (with add) beside the items already selected. */
		public void select(SelectionItem item, boolean add) {
			if (!add)
				items.clear();
			// Removing first keeps each item once and moves a re-picked item to the end, making it
			// primary; e.g. [a, b] with select(a, true) becomes [b, a].
			items.remove(item);
			items.add(item);
		}

		public void clear() {
			items.clear();
		}
	}
}
