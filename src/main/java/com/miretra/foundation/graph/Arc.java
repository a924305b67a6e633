/*
 * Adds nothing to its superclass but a constructor that passes both ends.
 */
package com.miretra.foundation.graph;

/**
 * A link seen as an arc of a graph (see {@link Edge}).
 */
public abstract class Arc extends Link {

	protected Arc(NodeKey from, NodeKey to) {
		super(from, to);
	}
}
