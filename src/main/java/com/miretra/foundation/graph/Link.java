/*
 * Base of directed links: the two end nodes, fixed at construction, plus tagger attributes, with
 * weight and flags left to subclasses.
 */
package com.miretra.foundation.graph;

/**
 * The ends of a directed link between two graph nodes, as the readers of raw links see them.
 * {@link Edge} is the implementation; the names in between are the views other parts take of it.
 */
public abstract class Link {

	/** The source node, also named from/fromNode by callers. */
	public final NodeKey source;
	public final NodeKey from;
	public final NodeKey fromNode;

	/** The target node, also named to/toNode by callers. */
	public final NodeKey target;
	public final NodeKey to;
	public final NodeKey toNode;

	/** The attributes taggers set on the link; enabled unless a tagger turns them off. */
	public final com.miretra.foundation.xb.Attributes attributes = new com.miretra.foundation.xb.Attributes();

	protected Link(NodeKey from, NodeKey to) {
		// The three source names and the three target names each alias one node, so any of them
		// can be read interchangeably.
		this.source = this.from = this.fromNode = from;
		this.target = this.to = this.toNode = to;
	}

	public abstract int getWeight();

	public abstract int getFlags();
}
