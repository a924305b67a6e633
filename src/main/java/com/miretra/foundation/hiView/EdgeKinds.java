/*
 * Static tests of an edge's status against a baseline, by flag bit or by change kind.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeChange;

/**
 * Tells new and removed edges (against a baseline) apart.
 */
public final class EdgeKinds {

	/** Flag of an edge that the current model has and the baseline has not. */
	public static final int NEW = 1 << 24;

	/** Flag of an edge that the baseline has and the current model has not. */
	public static final int REMOVED = 1 << 25;

	private EdgeKinds() {
	}

	public static boolean isNew(Edge edge) {
		// An edge counts as new if it carries the NEW bit or its change is ADDED; NEW and REMOVED
		// are separate bits, 24 and 25.
		return edge.hasFlag(NEW) || edge.getChange() == EdgeChange.ADDED;
	}

	public static boolean isRemoved(Edge edge) {
		return edge.hasFlag(REMOVED) || edge.getChange() == EdgeChange.REMOVED;
	}
}
