/*
 * Declares type and flag access for arcs without storing anything; Edge supplies the fields behind
 * them.
 */
package com.miretra.foundation.graph;

/**
 * An arc with a type and flags, as graph populators see it (see {@link Edge}).
 */
public abstract class GraphArc extends Arc {

	protected GraphArc(NodeKey from, NodeKey to) {
		super(from, to);
	}

	public abstract int getType();

	public abstract boolean hasFlag(int flag);

	public abstract void setFlag(int flag, boolean on);
}
