/*
 * A selection of codemap items, kept as a list like every SelectionList; `of` builds a selection
 * of one item.
 */
package com.miretra.seaview.selection;

import java.util.List;

/**
 * A selection of codemap items (or of a diagram as a whole).
 */
public class ItemSelection extends SelectionList {

	private static final long serialVersionUID = 1L;

	public ItemSelection(List<?> items) {
		super(items);
	}

	/** A selection of the one object; empty for null. */
	public static ItemSelection of(Object item) {
		// Starts from an empty list and adds the item, so null gives an empty selection, not a
		// list holding null.
		ItemSelection s = new ItemSelection(java.util.Collections.emptyList());
		if (item != null) {
			s.add(item);
		}
		return s;
	}

}
