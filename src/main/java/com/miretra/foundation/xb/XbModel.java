/*
 * Gives view builders a model's graph and its source, and caches filtered copies of the graph, one
 * per dependency filter. getGraph builds a copy on first request and reuses it until prepare
 * clears the cache or the caller asks for a rebuild.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.DependencyFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * A built model as the view builders take it: the graph of its elements and the source it came
 * from.
 */
public class XbModel implements SourceModel {

	public final Graph graph;
	public final Object source;

	public XbModel(Graph graph, Object source) {
		this.graph = graph;
		this.source = source;
	}

	/**
	 * Cached copies keyed by filter, so two filters that are equal share one copy.
	 */
	private final Map<DependencyFilter, Graph> selected = new HashMap<DependencyFilter, Graph>();

	/** Drops the selected graphs made before, so views built next select from the graph as it now is. */
	public void prepare() {
		selected.clear();
	}

	/**
	 * The graph of the model kept to the dependencies the selection accepts forward (the whole
	 * graph with no selection). A selected graph is kept once made, unless rebuild is set.
	 */
	public Graph getGraph(DependencyFilter selection, boolean rebuild) {
		// With no filter the live graph itself is returned, not a copy.
		if (selection == null)
			return graph;
		Graph g = rebuild ? null : selected.get(selection);
		if (g == null) {
			g = new Graph();
			// Every node is copied, even one left without edges by the filter.
			for (NodeKey n : graph.getNodes())
				g.addNode(n.content);
			for (Edge e : graph.getEdges()) {
				// The argument 1 is the forward direction that the filter is asked about; rejected
				// edges are left out of the copy.
				if (selection.accepts(e, 1)) {
					// Flags go through link and the weight is copied after it, so the copy keeps
					// the original edge's kinds and weight.
					Edge copy = XbSettings.link(g.addNode(e.fromNode.content), g.addNode(e.toNode.content), e.getFlags());
					copy.setWeight(e.getWeight());
				}
			}
			// A rebuilt copy replaces any cached one for the same filter.
			selected.put(selection, g);
		}
		return g;
	}
}
