package com.miretra.foundation.model;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The selected items of a graph view, in the order they were selected.
 */
public class Selection extends LinkedHashSet<Object> {

	private static final long serialVersionUID = 1L;

	public Selection() {
	}

	public Selection(Collection<?> items) {
		super(items);
	}
}
