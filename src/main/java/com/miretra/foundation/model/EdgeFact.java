/*
 * Extends a graph edge with a separate set of view flags, held apart from the edge's own flag
 * bits.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * An edge of a graph view, with its view flags. (Its {@link Edge#getFlags()} keeps the dependency
 * kind bits of the edge, so the view flags go by another name.)
 */
public class EdgeFact extends Edge implements GraphFact {

	private final GraphFact.Flags flags;

	public EdgeFact(NodeKey from, NodeKey to) {
		this(from, to, new GraphFact.Flags());
	}

	/**
	 * A fact sharing its flags with another fact for the same dependency.
	 */
	public EdgeFact(NodeKey from, NodeKey to, GraphFact.Flags flags) {
		super(from, to);
		// The flags object is kept as given, so facts built with the same object see each other's
		// changes.
		this.flags = flags;
	}

	@Override
	public final GraphFact.Flags getFactFlags() {
		return this.flags;
	}
}
