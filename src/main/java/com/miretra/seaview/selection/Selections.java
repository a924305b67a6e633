/*
 * Turns any object into a Selection, flattening collections.
 */
package com.miretra.seaview.selection;

import java.util.Collection;

/**
 * Makes selections of single objects and collections.
 */
public final class Selections {

	private Selections() {
	}

	/** The selection of an object: a collection's elements, or the object alone; empty for null. */
	public static Selection of(Object o) {
		// A collection is copied element by element into a new list, so later changes to it do not
		// reach the selection.
		if (o instanceof Collection) {
			return new SelectionList((Collection<?>) o);
		}
		return SelectionList.of(o);
	}

}
