package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of arcs (see {@link GraphIterator}).
 */
public class ArcIterator extends LinkIterator {

	public ArcIterator(Collection<? extends GraphArc> arcs) {
		super(arcs);
	}

	@Override
	public GraphArc next() {
		return (GraphArc) super.next();
	}
}
