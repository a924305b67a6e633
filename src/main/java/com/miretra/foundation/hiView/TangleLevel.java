package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.analysis.TangleFinder;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the biggest tangle of nodes of one kind (the biggest class tangle, say).
 */
public class TangleLevel implements HiViewFilter {

	private final String kind;

	/** Looks for tangles among nodes of the given kind ("class", say). */
	public TangleLevel(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return kind;
	}

	/**
	 * The graph of the biggest tangle of nodes of this level's kind at or below the node: the
	 * largest strongly connected group of such siblings in a collaboration graph, with the edges
	 * among them. Empty when there is none.
	 */
	@Override
	public HiGraph apply(HiViewObject node) {
		List<HiViewObject> best = new ArrayList<HiViewObject>();
		CollabGraph[] bestGraph = new CollabGraph[1];
		collect(node, best, bestGraph);
		return bestGraph[0] == null ? new HiGraph() : HiGraph.restrict(bestGraph[0], best);
	}

	private void collect(HiViewObject node, List<HiViewObject> best, CollabGraph[] bestGraph) {
		if (node.hasChildren()) {
			CollabGraph g = node.getGraph(true);
			for (List<NodeKey> tangle : new TangleFinder(g).getTangles()) {
				List<HiViewObject> members = new ArrayList<HiViewObject>();
				for (NodeKey k : tangle) {
					if (k.element != null && kind.equals(k.element.kind())) {
						members.add(k.element);
					}
				}
				if (members.size() > 1 && members.size() > best.size()) {
					best.clear();
					best.addAll(members);
					bestGraph[0] = g;
				}
			}
			for (HiViewObject c : node.getChildren()) {
				collect(c, best, bestGraph);
			}
		}
	}
}
