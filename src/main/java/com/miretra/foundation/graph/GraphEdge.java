/*
 * Declares the end, type and change access that Edge implements. It stores nothing and passes both
 * ends to its superclass, so callers can use it without depending on Edge.
 */
package com.miretra.foundation.graph;

/**
 * A dependency with typed ends, as checkers and viewers see it (see {@link Edge}).
 */
public abstract class GraphEdge extends Dependency {

	protected GraphEdge(NodeKey from, NodeKey to) {
		super(from, to);
	}

	/** End 0 is the source, end 1 the target. */
	public abstract NodeKey getNode(byte end);

	public abstract NodeKey getVertex(byte end);

	public abstract boolean isType(int type);

	/** How this edge changed against a baseline. */
	public abstract EdgeChange getChange();
}
