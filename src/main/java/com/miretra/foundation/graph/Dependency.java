/*
 * Passes both ends to its superclass and adds no behaviour of its own.
 */
package com.miretra.foundation.graph;

/**
 * An arc seen as a dependency of one node on another (see {@link Edge}).
 */
public abstract class Dependency extends GraphArc {

	protected Dependency(NodeKey from, NodeKey to) {
		super(from, to);
	}
}
