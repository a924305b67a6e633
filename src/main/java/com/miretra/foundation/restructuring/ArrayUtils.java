/*
 * Marks its subclasses as filters by answering false from isStructural; Interval.refresh collects
 * the applied instances of it as hidden operations.
 */
package com.miretra.foundation.restructuring;

/**
 * Base of the filter operations (hides): they only filter the view of the tree, so a history
 * keeps them in its filter list rather than among the structural operations.
 */
public abstract class ArrayUtils extends Operation {

	protected ArrayUtils(String opName) {
		super(opName);
	}

	@Override
	public boolean isStructural() {
		return false;
	}
}
