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

	/** A view item standing for a fact (a listed dependency) is stored as the fact itself. */
	@Override
	public boolean add(Object item) {
		return super.add(item instanceof FactItem ? ((FactItem) item).getFact() : item);
	}
}
