/*
 * Walks a copy of a graph's node keys, taken when the iterator is made.
 */
package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of the node keys of a graph.
 */
public class NodeKeyIterator extends NodeIterator {

	public NodeKeyIterator(Collection<? extends NodeKey> nodes) {
		super(nodes);
	}
}
