/*
 * Finds the dependency edges between two nodes once, at construction, and afterwards only answers
 * from what was found; nothing is recomputed when the model changes.
 */
package com.miretra.foundation.ripple;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The ripple of a change to a node: the nodes it uses, or the nodes that use it, found on the
 * code entities (see {@link Dependency}). Either end may be left open (null).
 */
public class Ripple {

	private final Node from;
	private final Node to;
	private final List<HiViewObject> sources = new ArrayList<HiViewObject>();
	private final List<HiViewObject> targets = new ArrayList<HiViewObject>();

	public Ripple(Node from, Node to, boolean deep) {
		this.from = from;
		this.to = to;
		// Both ends are cast to HiViewObject, and deep is passed straight through. edgesBetween
		// fills the two lists read by getNodes.
		Dependency.edgesBetween((HiViewObject) from, (HiViewObject) to, deep, this.sources, this.targets);
	}

	/**
	 * The end on the given side: 0 the user, 1 the used (null when left open).
	 */
	public final Node getEnd(byte side) {
		// Any side other than 0 gives the used end.
		return side == 0 ? this.from : this.to;
	}

	/**
	 * The nodes on the given side: 0 the users, 1 the used.
	 */
	public final List<Node> getNodes(byte direction) {
		// Returns a new list on every call, so callers may change it freely; any direction other
		// than 0 gives the used nodes.
		return new ArrayList<Node>(direction == 0 ? this.sources : this.targets);
	}
}
