/*
 * Fixes the element type of the arc iterator to Edge; all behaviour comes from its superclasses.
 */
package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of edges, so edges may be detached or added while iterating.
 */
public class EdgeIterator extends ArcIterator<Edge> {

	public EdgeIterator(Collection<? extends Edge> edges) {
		super(edges);
	}
}
