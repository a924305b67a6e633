package com.miretra.foundation.graph;

import java.util.Collection;
import java.util.Iterator;

/**
 * Iterates over a snapshot of edges, so edges may be detached or added while iterating.
 */
public class EdgeIterator extends ArcIterator implements Iterator<Edge>, Iterable<Edge> {

	public EdgeIterator(Collection<? extends Edge> edges) {
		super(edges);
	}

	@Override
	public Edge next() {
		return (Edge) super.next();
	}

	@Override
	public Iterator<Edge> iterator() {
		return this;
	}
}
