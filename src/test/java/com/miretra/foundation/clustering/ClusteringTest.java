/*
 * Builds a five-node graph with the cycle a->b->c->a, an edge from c to d, and a lone node e, then
 * checks the cycles and components that Clustering finds with different flags.
 */
package com.miretra.foundation.clustering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;

import org.junit.jupiter.api.Test;

class ClusteringTest {

	private static NodeKey node(CollabGraph g, String name) {
		return g.addNode(new NodeKey(g, name));
	}

	@Test
	void findsTheTangleAndTheSplitGroups() {
		CollabGraph g = new CollabGraph();
		NodeKey a = node(g, "a");
		NodeKey b = node(g, "b");
		NodeKey c = node(g, "c");
		NodeKey d = node(g, "d");
		node(g, "e");
		a.addEdgeTo(b);
		b.addEdgeTo(c);
		c.addEdgeTo(a);
		c.addEdgeTo(d);

		// With all three flags set there is one cycle of three nodes and three edges, and two
		// components, the first holding the four linked nodes a, b, c and d.
		Clustering all = new Clustering(g, null, true, true, true);
		assertEquals(1, all.cycles.size());
		assertEquals(3, all.cycles.get(0).getSubgraph().getNodeCount());
		assertEquals(3, all.cycles.get(0).getSubgraph().getEdgeCount());
		assertEquals(2, all.components.size());
		assertEquals(4, all.components.get(0).size());

		// With the first and last flags false only one component remains, so the lone node e is no
		// longer counted.
		Clustering noSingles = new Clustering(g, null, false, true, false);
		assertEquals(1, noSingles.components.size());
	}
}
