/*
 * Reduces a collaboration graph to one level of granularity, and by default writes that same
 * reduced graph as the slice of a snapshot.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.CollabGraph;

/**
 * Cuts a collaboration graph down to one level of granularity (such as packages or classes).
 */
public interface XBDicer {

	/**
	 * The name of the level, as in "Package".
	 */
	String getName();

	/**
	 * The graph of the level: a node per item of the level, with the dependencies between them.
	 */
	CollabGraph dice(CollabGraph graph);

	/**
	 * The slice of the graph written with a snapshot; the diced graph unless a dicer keeps more.
	 */
	default CollabGraph slice(CollabGraph graph) {
		// An implementation that keeps more in a snapshot overrides this method; otherwise a
		// snapshot holds exactly what dice returns.
		return dice(graph);
	}
}
