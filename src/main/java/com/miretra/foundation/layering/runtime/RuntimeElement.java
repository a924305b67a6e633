/*
 * Contract through which the runtime checks read a cell: its label and exclusion flag, a nesting
 * test, the items mapped to it and its subtree, their count, its outgoing weight, and a cache
 * reset called before working out again.
 */
package com.miretra.foundation.layering.runtime;

import java.util.List;

/**
 * A cell as the runtime sees it: the items mapped to it and where it sits.
 */
public interface RuntimeElement {

	String getLabel();

	/**
	 * Whether the items of this element are excluded from the checks.
	 */
	boolean isExcluded();

	/**
	 * Whether this element lies inside the given one.
	 */
	boolean isWithin(RuntimeElement other);

	/**
	 * The items mapped to this element and to the elements inside it.
	 */
	List collectChildItems();

	int countItems();

	/**
	 * The weight of the dependencies running out of this element.
	 */
	int getElementWeight();

	/**
	 * Drops what the element has worked out, to be worked out again.
	 */
	void invalidateCache();
}
