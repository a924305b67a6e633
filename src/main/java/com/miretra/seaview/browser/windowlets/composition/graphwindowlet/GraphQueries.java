/*
 * Static helpers without state, shared by the graph sources for testing edge kinds and node kinds.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.Edge;

/**
 * Questions the graph sources of the graph windowlets ask of edges and nodes.
 */
final class GraphQueries {

	private GraphQueries() {
	}

	/**
	 * Whether the dependency is of the given type (5 is a call). The Java builder types none: it
	 * flags a code reference 128 or 256, and one to a method (named with its parameters) is a call.
	 */
	static boolean hasKind(Edge edge, int type) {
		// && binds tighter than ||, so the flag test counts only when the type asked for is 5.
		// 128|256 is passed to hasFlag as one argument, and an edge whose target name has no
		// parenthesis never counts as a call this way.
		return edge.isType(type) || type == 5 && edge.hasFlag(128 | 256) && edge.to.getName().indexOf('(') >= 0;
	}

	/** Whether a node of the kind is a method (or constructor). */
	static boolean isMethod(String kind) {
		// The constants come first, so a null kind gives false instead of throwing.
		return "method".equals(kind) || "constructor".equals(kind);
	}
}
