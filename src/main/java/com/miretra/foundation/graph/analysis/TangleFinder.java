package com.miretra.foundation.graph.analysis;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the tangles of a graph: the strongly connected components of more than one node, that is
 * the groups of nodes each reachable from every other. Tangles come largest first.
 */
public class TangleFinder {

	private final CollabGraph graph;
	private final List<List<NodeKey>> tangles;

	public TangleFinder(CollabGraph graph) {
		this.graph = graph;
		this.tangles = findTangles(graph);
	}

	public CollabGraph getGraph() {
		return graph;
	}

	public int getTangleCount() {
		return tangles.size();
	}

	/** The tangles, each a list of nodes in graph order; largest first. */
	public List<List<NodeKey>> getTangles() {
		return Collections.unmodifiableList(tangles);
	}

	/** Tarjan's algorithm, iteratively; keeps the components of two or more nodes. */
	private static List<List<NodeKey>> findTangles(CollabGraph graph) {
		List<NodeKey> order = graph.getNodes();
		Map<NodeKey, Integer> position = new HashMap<NodeKey, Integer>();
		for (int i = 0; i < order.size(); i++) {
			position.put(order.get(i), i);
		}
		Map<NodeKey, Integer> index = new HashMap<NodeKey, Integer>();
		Map<NodeKey, Integer> low = new HashMap<NodeKey, Integer>();
		ArrayDeque<NodeKey> stack = new ArrayDeque<NodeKey>();
		Set<NodeKey> onStack = new HashSet<NodeKey>();
		List<List<NodeKey>> result = new ArrayList<List<NodeKey>>();
		int counter = 0;
		for (NodeKey root : order) {
			if (index.containsKey(root)) {
				continue;
			}
			ArrayDeque<Object[]> work = new ArrayDeque<Object[]>();
			index.put(root, counter);
			low.put(root, counter++);
			stack.push(root);
			onStack.add(root);
			work.push(new Object[] { root, root.getEdges(0) });
			while (!work.isEmpty()) {
				Object[] frame = work.peek();
				NodeKey v = (NodeKey) frame[0];
				EdgeIterator it = (EdgeIterator) frame[1];
				if (it.hasNext()) {
					Edge e = it.next();
					NodeKey w = e.to;
					if (!position.containsKey(w)) {
						continue;
					}
					if (!index.containsKey(w)) {
						index.put(w, counter);
						low.put(w, counter++);
						stack.push(w);
						onStack.add(w);
						work.push(new Object[] { w, w.getEdges(0) });
					} else if (onStack.contains(w)) {
						low.put(v, Math.min(low.get(v), index.get(w)));
					}
				} else {
					work.pop();
					if (!work.isEmpty()) {
						NodeKey parent = (NodeKey) work.peek()[0];
						low.put(parent, Math.min(low.get(parent), low.get(v)));
					}
					if (low.get(v).equals(index.get(v))) {
						List<NodeKey> component = new ArrayList<NodeKey>();
						NodeKey w;
						do {
							w = stack.pop();
							onStack.remove(w);
							component.add(w);
						} while (w != v);
						if (component.size() > 1) {
							component.sort(Comparator.comparing(position::get));
							result.add(component);
						}
					}
				}
			}
		}
		result.sort((a, b) -> b.size() - a.size());
		return result;
	}
}
