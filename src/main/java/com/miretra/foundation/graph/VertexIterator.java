/*
 * Walks a copy of the nodes given, taken when it is made.
 */
package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of vertices.
 */
public class VertexIterator extends NodeIterator {

	public VertexIterator(Collection<? extends NodeKey> nodes) {
		super(nodes);
	}
}
