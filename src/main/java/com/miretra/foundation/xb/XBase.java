/*
 * A model built from compiled code that keeps the parse cache of its last build. A rebuild hands
 * its cache over through refresh, which then records how the node set changed. Its static helper
 * adds typed edges between graph nodes.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.Node;

/**
 * A model built from compiled code by an {@link XBuilder}, with the cache that lets a rebuild skip
 * unchanged files.
 */
public class XBase extends ModelData {

	/**
	 * Null until the first refresh, so callers of getParseCache must allow for a base that was
	 * never refreshed.
	 */
	private ParseCache parseCache;

	public XBase(Graph graph, XBuilder builder) {
		super(graph, builder);
	}

	/**
	 * Adds an edge of the given kind between two nodes, or the kind to the edge already there.
	 */
	public static Edge addEdge(Node from, Node to, int kind) {
		Edge edge = from.addEdge(to);
		// The kind is set as a flag on the edge, so an edge already present keeps its earlier
		// kinds and gains this one.
		edge.setFlag(kind, true);
		return edge;
	}

	public final ParseCache getParseCache() {
		return this.parseCache;
	}

	/**
	 * Takes on the cache of the build that brought the base up to date, and notes what the build
	 * changed.
	 */
	public void refresh(ParseCache cache) {
		this.parseCache = cache;
		// update compares the current node keys with those noted at the previous update, or at
		// construction, and stores the difference as the build delta.
		update();
	}
}
