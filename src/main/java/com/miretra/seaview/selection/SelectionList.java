/*
 * Implements Selection by being an ArrayList itself, so size, isEmpty and toArray come straight
 * from the list.
 */
package com.miretra.seaview.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A selection kept as a list that views fill item by item.
 */
public class SelectionList extends ArrayList<Object> implements Selection {

	private static final long serialVersionUID = 1L;

	public SelectionList() {
	}

	public SelectionList(Collection<?> items) {
		super(items);
	}

	/** A selection of the one object; empty for null. */
	public static SelectionList of(Object item) {
		SelectionList s = new SelectionList();
		if (item != null) {
			s.add(item);
		}
		return s;
	}

	@Override
	public List<Object> getItems() {
		// Returns this list, not a copy, so a change made through getItems changes the selection
		// itself.
		return this;
	}

}
