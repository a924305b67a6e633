/*
 * Hands out the nodes of a graph one by one from a copy taken when the iterator is made.
 */
package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of the nodes of a {@link Graph}.
 */
public class GraphNodeIterator extends NodeKeyIterator {

	public GraphNodeIterator(Collection<? extends NodeKey> nodes) {
		super(nodes);
	}
}
