/*
 * Wraps a LinkedHashSet of edges. Adding an edge already present changes nothing, and the edge
 * keeps its first place. iterator hands out the set's own iterator, which can also remove.
 */
package com.miretra.foundation.graph;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of edges, in the order added.
 */
public class EdgeSet implements Iterable<GraphEdge> {

	private final Set<GraphEdge> edges = new LinkedHashSet<GraphEdge>();

	public void add(GraphEdge edge) {
		edges.add(edge);
	}

	public boolean contains(GraphEdge edge) {
		return edges.contains(edge);
	}

	public int size() {
		return edges.size();
	}

	@Override
	public Iterator<GraphEdge> iterator() {
		return edges.iterator();
	}
}
