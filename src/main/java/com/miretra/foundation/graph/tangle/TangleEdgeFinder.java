package com.miretra.foundation.graph.tangle;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.analysis.TangleFinder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the edges that lie inside tangles.
 */
public class TangleEdgeFinder {

	private static final TangleEdgeFinder INSTANCE = new TangleEdgeFinder();

	public static TangleEdgeFinder getInstance() {
		return INSTANCE;
	}

	/** The edges whose two ends lie in the same tangle. */
	public Edge[] findEdges(CollabGraph graph) {
		Set<NodeKey> all = new HashSet<NodeKey>();
		List<Edge> result = new ArrayList<Edge>();
		for (List<NodeKey> tangle : new TangleFinder(graph).getTangles()) {
			Set<NodeKey> members = new HashSet<NodeKey>(tangle);
			all.addAll(tangle);
			for (NodeKey n : tangle) {
				for (Edge e : n.edgeList(0)) {
					if (members.contains(e.to)) {
						result.add(e);
					}
				}
			}
		}
		return result.toArray(new Edge[0]);
	}
}
