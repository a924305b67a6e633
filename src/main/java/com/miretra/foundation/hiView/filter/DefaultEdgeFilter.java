/*
 * Accepts every edge that EdgeKinds does not mark as removed; the mode argument is not consulted,
 * so the answer never depends on direction.
 */
package com.miretra.foundation.hiView.filter;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.EdgeKinds;

/**
 * The dependencies of the model as it now stands: every edge, in either direction, except those a
 * restructuring removed.
 */
public class DefaultEdgeFilter implements DependencyFilter {

	@Override
	public boolean accepts(Edge edge, int mode) {
		return !EdgeKinds.isRemoved(edge);
	}
}
