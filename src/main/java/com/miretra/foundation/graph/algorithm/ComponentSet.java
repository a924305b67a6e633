/*
 * Splits a graph into components at construction and exposes them by index. The undirected split
 * walks breadth-first over outgoing and incoming edges. The directed split takes the tangles from
 * TangleFinder first, then adds every remaining node, in graph order, as a component of its own.
 */
package com.miretra.foundation.graph.algorithm;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.Vertex;
import com.miretra.foundation.graph.analysis.TangleFinder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The connected components of a graph.
 */
public class ComponentSet {

	/** One component: its nodes in graph order. */
	public static class Component {

		private final List<NodeKey> nodes;

		Component(List<NodeKey> nodes) {
			this.nodes = nodes;
		}

		public int size() {
			return nodes.size();
		}

		public Vertex getVertex(int i) {
			return nodes.get(i);
		}
	}

	private final List<Component> components = new ArrayList<Component>();

	/**
	 * Splits the graph into components: weakly connected ones, or with directed options the
	 * strongly connected ones (single nodes included).
	 */
	public ComponentSet(CollabGraph graph, ComponentOptions options) {
		if (options.isDirected()) {
			Set<NodeKey> tangled = new HashSet<NodeKey>();
			for (List<NodeKey> t : new TangleFinder(graph).getTangles()) {
				components.add(new Component(t));
				tangled.addAll(t);
			}
			for (NodeKey n : graph.getNodes()) {
				if (!tangled.contains(n)) {
					// Nodes outside every tangle become one-node components and come after all the
					// tangles.
					components.add(new Component(new ArrayList<NodeKey>(List.of(n))));
				}
			}
			// The directed split ends here, so the weak split below never runs for it.
			return;
		}
		Set<NodeKey> seen = new HashSet<NodeKey>();
		for (NodeKey start : graph.getNodes()) {
			if (!seen.add(start)) {
				continue;
			}
			List<NodeKey> members = new ArrayList<NodeKey>();
			ArrayDeque<NodeKey> queue = new ArrayDeque<NodeKey>();
			queue.add(start);
			while (!queue.isEmpty()) {
				NodeKey n = queue.poll();
				members.add(n);
				for (Edge e : n.edgeList(Edge.OUT)) {
					// A node is marked as seen when it is queued, so it is queued only once;
					// neighbours are added whatever graph they belong to.
					if (seen.add(e.to)) {
						queue.add(e.to);
					}
				}
				for (Edge e : n.edgeList(Edge.IN)) {
					if (seen.add(e.from)) {
						queue.add(e.from);
					}
				}
			}
			components.add(new Component(members));
		}
	}

	public int getComponentCount() {
		return components.size();
	}

	public Component getComponent(int i) {
		return components.get(i);
	}
}
