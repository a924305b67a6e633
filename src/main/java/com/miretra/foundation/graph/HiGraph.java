/*
 * Builds a collaboration graph for one level by copying from a larger graph only the nodes whose
 * payloads are listed, plus the edges that run between two copied nodes.
 */
package com.miretra.foundation.graph;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The collaboration graph of a level of a hierarchy.
 */
public class HiGraph extends Graph {

	/**
	 * The part of a graph over the given payloads (model nodes, say): a node for each node of the
	 * source whose payload is among them, and a copy of each edge between two such nodes, with its
	 * weight and types.
	 */
	public static HiGraph restrict(CollabGraph source, Collection<?> payloads) {
		HiGraph g = new HiGraph();
		// Maps each source node to its copy so edges can be re-pointed at the copies.
		Map<NodeKey, NodeKey> copies = new HashMap<NodeKey, NodeKey>();
		for (NodeKey n : source.getNodes()) {
			if (payloads.contains(n.data)) {
				copies.put(n, g.addObject(n.data));
			}
		}
		for (Edge e : source.getEdges()) {
			NodeKey from = copies.get(e.from);
			NodeKey to = copies.get(e.to);
			// An edge is kept only when both ends were copied; an edge with one end outside the
			// payloads is dropped.
			if (from != null && to != null) {
				Edge c = g.createEdge(from, to);
				c.setWeight(e.getWeight());
				c.setTypeMask(e.getTypeMask());
				// A negative type is not copied, so the new edge keeps its own default type.
				if (e.getType() >= 0) {
					c.setType(e.getType());
				}
				c.attach();
			}
		}
		return g;
	}
}
