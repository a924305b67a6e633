/*
 * Builds a graph whose nodes are the items of one kind at or below a node, lifts each entity's
 * outgoing dependencies to the items of that kind enclosing both ends, and keeps only the nodes of
 * the first tangle the TangleFinder lists. The helper enclosing() maps both an entity and a
 * dependency target to such an item.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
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
	 * largest strongly connected group of such nodes, wherever they lie below it (a class tangle
	 * may cross packages), with the edges among them. Empty when there is none.
	 */
	@Override
	public HiGraph apply(HiViewObject node) {
		HiGraph g = new HiGraph();
		// Every item of the kind is added first, so items without dependencies are nodes too.
		for (HiViewObject item : node.getAllItems()) {
			if (kind.equals(item.kind())) {
				g.addNode(item);
			}
		}
		for (EntityNode e : node.getEntities()) {
			HiViewObject from = enclosing(e, node);
			NodeKey key = e.getNodeKey();
			// Entities outside any item of the kind within the root, or lacking a key or context,
			// add no edges.
			if (from == null || key == null || e.getContext() == null) {
				continue;
			}
			EdgeIterator out = key.getEdges(Edge.OUT);
			while (out.hasNext()) {
				Edge dep = out.next();
				HiViewObject to = enclosing(e.getContext().find(dep.to), node);
				// Targets outside the root give null, and dependencies within one item would be
				// self-loops, so both are skipped.
				if (to != null && to != from) {
					Edge edge = g.addNode(from).addEdgeTo(g.addNode(to));
					// Each dependency adds at least 1 to the edge weight, so two of weights 0 and
					// 3 add 1 + 3 = 4.
					edge.setWeight(edge.getWeight() + Math.max(1, dep.getWeight()));
					edge.setTypeMask(edge.getTypeMask() | dep.getTypeMask());
				}
			}
		}
		List<Object> best = new ArrayList<Object>();
		for (List<NodeKey> tangle : new TangleFinder(g).getTangles()) {
			for (NodeKey k : tangle) {
				best.add(k.data);
			}
			// Only the first tangle is taken; when there is none, best stays empty.
			break;
		}
		return HiGraph.restrict(g, best);
	}

	/** The nearest node of this level's kind at or above the item, within the root; else null. */
	private HiViewObject enclosing(HiViewObject item, HiViewObject root) {
		for (HiViewObject n = item; n != null; n = n.getParent()) {
			if (kind.equals(n.kind())) {
				// Stops at the nearest item of the kind; if that one lies outside the root, the
				// answer is null.
				return n.isWithin(root) ? n : null;
			}
		}
		return null;
	}
}
