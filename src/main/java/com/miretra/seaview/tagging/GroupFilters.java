/*
 * A tag spec built from the objects of the selected groups; isEmpty reports whether that copied
 * list holds nothing.
 */
package com.miretra.seaview.tagging;

import java.util.Collection;

/**
 * The groups the user has selected in the tag source, as the objects they hold; spec-based
 * taggers tag from them.
 */
public class GroupFilters extends TagSpec {

	public GroupFilters(Collection<?> objects) {
		super(objects);
	}

	/** Whether the selected groups hold nothing. */
	public boolean isEmpty() {
		return getObjects().isEmpty();
	}
}
