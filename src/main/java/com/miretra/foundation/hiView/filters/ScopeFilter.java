/*
 * Filters a node's collaboration graph down to the children the given scope matches.
 */
package com.miretra.foundation.hiView.filters;

import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.hiView.HiViewFilter;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the nodes of a scope.
 */
public class ScopeFilter implements HiViewFilter {

	private final Scope scope;

	public ScopeFilter(Scope scope) {
		this.scope = scope;
	}

	/** The collaboration graph of the node, kept to the children that lie in the scope. */
	@Override
	public HiGraph apply(HiViewObject node) {
		List<HiViewObject> kept = new ArrayList<HiViewObject>();
		// Only direct children are tested; deeper descendants are neither tested nor added.
		for (HiViewObject c : node.getChildren()) {
			if (scope.matches(c)) {
				kept.add(c);
			}
		}
		// The full graph is obtained first and then restricted; if no child matches, it is
		// restricted to an empty list.
		return HiGraph.restrict(node.getGraph(true), kept);
	}
}
