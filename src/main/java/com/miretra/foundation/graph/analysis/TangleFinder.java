/*
 * Computes tangles once, at construction, from the strongly connected components that Clustering
 * reports. Single-node components are dropped. Each tangle's nodes are put into graph order by
 * their index in getNodes, and the tangles are then sorted by falling size. Callers get a
 * read-only view of the outer list.
 */
package com.miretra.foundation.graph.analysis;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	/** The strongly connected components ({@link Clustering#stronglyConnected}) of two or more nodes. */
	private static List<List<NodeKey>> findTangles(CollabGraph graph) {
		List<NodeKey> order = graph.getNodes();
		// Index of each node in graph order, used as the sort key below.
		Map<NodeKey, Integer> position = new HashMap<NodeKey, Integer>();
		for (int i = 0; i < order.size(); i++) {
			position.put(order.get(i), i);
		}
		List<List<NodeKey>> result = new ArrayList<List<NodeKey>>();
		for (List<NodeKey> component : Clustering.stronglyConnected(graph)) {
			if (component.size() > 1) {
				// Sorts the component list in place by graph index, so a tangle of nodes at
				// indexes 5, 2 and 7 comes out as 2, 5, 7.
				component.sort(Comparator.comparing(position::get));
				result.add(component);
			}
		}
		// Largest first; List.sort is stable, so tangles of equal size keep the order Clustering
		// gave them.
		result.sort((a, b) -> b.size() - a.size());
		return result;
	}
}
