/*
 * Narrows the link iterator to graph arcs; the constructor hands the collection to the superclass,
 * and next is only redeclared with the same type.
 */
package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of arcs (see {@link GraphIterator}).
 */
public class ArcIterator<T extends GraphArc> extends LinkIterator<T> {

	public ArcIterator(Collection<? extends T> arcs) {
		super(arcs);
	}

	/** Declared again so that the raw type hands out its bound rather than a plain link. */
	@Override
	public T next() {
		return super.next();
	}
}
