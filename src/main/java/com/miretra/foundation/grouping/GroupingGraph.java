/*
 * Wraps a HiGraph for grouping and decides which of its nodes take part, while the graph itself
 * stays whole for callers that need every node.
 */
package com.miretra.foundation.grouping;

import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewOptions;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The collaboration graph a grouping is made from, with the view options it is shown with.
 * Unless hidden items are kept, nodes of hidden items take no part in the grouping.
 */
public class GroupingGraph {

	private final HiGraph graph;
	private final boolean keepHidden;
	private ViewOptions viewOptions;

	public GroupingGraph(HiGraph graph, boolean keepHidden) {
		this.graph = graph;
		this.keepHidden = keepHidden;
	}

	public void setViewOptions(ViewOptions options) {
		this.viewOptions = options;
	}

	public final HiGraph getGraph() {
		return this.graph;
	}

	/**
	 * The nodes taking part in the grouping.
	 */
	public final List<NodeKey> getNodes() {
		List<NodeKey> nodes = new ArrayList<NodeKey>();
		for (NodeKey n : this.graph.getNodes()) {
			// A node stays when hidden items are kept, when its payload is not a HiViewObject, or
			// when that object is not hidden; each call builds a new list.
			if (this.keepHidden || !(n.data instanceof HiViewObject) || !((HiViewObject) n.data).isHidden()) {
				nodes.add(n);
			}
		}
		return nodes;
	}
}
