/*
 * Labels every node with its strongly connected component. For each edge whose two ends share a
 * component, it then searches breadth-first inside that component from the edge's head back to its
 * tail. The edge plus that path is a shortest cycle through the edge. Cycles are deduplicated by
 * their set of edge objects, so one cycle found from each of its edges is kept once. The cost is
 * one search per edge that lies inside a component.
 */
package com.miretra.foundation.graph.cycle;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds cycles of a graph: for every edge that lies inside a strongly connected component, the
 * shortest cycle through that edge. Each distinct cycle is reported once. This covers every edge
 * that lies on some cycle while staying polynomial, unlike listing all elementary cycles.
 */
public class CycleFinder {

	/**
	 * Returns the cycles of the graph (a list of {@link Cycle}); empty when the graph is acyclic.
	 */
	public List<Cycle> findCycles(CollabGraph graph) {
		Map<NodeKey, Integer> component = components(graph);
		List<Cycle> result = new ArrayList<Cycle>();
		Set<Set<Edge>> seen = new HashSet<Set<Edge>>();
		EdgeIterator edges = graph.edges();
		while (edges.hasNext()) {
			Edge e = edges.next();
			Integer c = component.get(e.from);
			// An edge between two different components can lie on no cycle, so it is skipped.
			if (c == null || !c.equals(component.get(e.to))) {
				continue;
			}
			// A self-loop is a cycle by itself, so the path back is empty.
			List<Edge> path = e.from == e.to ? new ArrayList<Edge>() : shortestPath(e.to, e.from, c, component);
			if (path == null) {
				continue;
			}
			// The edge goes first, so the cycle reads in order. For a->b, b->c, c->a, the edge
			// a->b gives [a->b, b->c, c->a]; later, b->c yields the same edge set and is dropped.
			path.add(0, e);
			// This set compares edges by identity, whatever equals they define. As an element of
			// seen, it matches another cycle that has the same edges in any order.
			Set<Edge> key = Collections.newSetFromMap(new IdentityHashMap<Edge, Boolean>());
			key.addAll(path);
			if (seen.add(key)) {
				result.add(new Cycle(path));
			}
		}
		return result;
	}

	/** Breadth-first search inside one component; the edges of the path, or null. */
	private List<Edge> shortestPath(NodeKey start, NodeKey goal, Integer comp, Map<NodeKey, Integer> component) {
		Map<NodeKey, Edge> via = new HashMap<NodeKey, Edge>();
		ArrayDeque<NodeKey> queue = new ArrayDeque<NodeKey>();
		Set<NodeKey> visited = new HashSet<NodeKey>();
		queue.add(start);
		visited.add(start);
		while (!queue.isEmpty()) {
			NodeKey n = queue.poll();
			if (n == goal) {
				List<Edge> path = new ArrayList<Edge>();
				// Walks back from goal along the edge each node was reached by, prepending each
				// one, so the path reads from start to goal.
				for (NodeKey at = goal; at != start; at = via.get(at).from) {
					path.add(0, via.get(at));
				}
				return path;
			}
			EdgeIterator out = n.getEdges(Edge.OUT);
			while (out.hasNext()) {
				Edge e = out.next();
				// Nodes are marked when queued, so the first arrival at a node, which is the
				// shortest, is the one recorded.
				if (comp.equals(component.get(e.to)) && visited.add(e.to)) {
					via.put(e.to, e);
					queue.add(e.to);
				}
			}
		}
		return null;
	}

	/** The strongly connected components ({@link Clustering#stronglyConnected}); maps each node to its component number. */
	private Map<NodeKey, Integer> components(CollabGraph graph) {
		Map<NodeKey, Integer> comp = new HashMap<NodeKey, Integer>();
		int compCount = 0;
		for (List<NodeKey> component : Clustering.stronglyConnected(graph)) {
			for (NodeKey n : component) {
				comp.put(n, compCount);
			}
			compCount++;
		}
		return comp;
	}
}
