/*
 * A container whose violation list is rebuilt from the graph it is bound to. Each edge becomes an
 * EdgeDependency checked with no reference model.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.layering.LayeringSystem;

/**
 * A runtime container whose violations are those of the edges of one graph: binding it to a
 * graph checks every edge of the graph against its layerings afresh.
 */
public class GraphBoundContainer extends CellContainer {

	private CollabGraph graph;

	public GraphBoundContainer(LayeringSystem source, boolean showHidden) {
		super(source, showHidden);
	}

	public CollabGraph getGraph() {
		return graph;
	}

	/**
	 * Binds the container to the graph: the violations found before are dropped and each edge of
	 * the graph is checked.
	 */
	public void setGraph(CollabGraph graph) {
		this.graph = graph;
		// The violations are cleared before the null check, so binding null leaves the container
		// with no violations.
		clearViolations();
		if (graph == null)
			return;
		EdgeIterator edges = graph.edges();
		while (edges.hasNext())
			checkDependency(new EdgeDependency(edges.next()), null);
	}
}
