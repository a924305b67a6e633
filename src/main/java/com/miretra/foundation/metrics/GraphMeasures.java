/*
 * Computes edge-weight measures over the strongly connected sets of more than one node (tangles)
 * that Clustering.stronglyConnected returns. components maps each tangled node to a tangle id,
 * which tangledWeight and feedbackEdges use to tell edges inside a tangle from the rest.
 * feedbackEdges puts each tangle's nodes in a line with order, which peels nodes using degree, and
 * collects the edges that point back up the line. Self-loops never count toward any measure.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Measures of the tangles of a collaboration graph, on the weights of its edges (an edge weighs at
 * least 1).
 */
public final class GraphMeasures {

	private GraphMeasures() {
	}

	/**
	 * Weights of zero or below count as 1, so every edge adds to a sum and degree is 0 only when
	 * there are no edges at all.
	 */
	public static int weight(Edge e) {
		return Math.max(1, e.getWeight());
	}

	public static int totalWeight(CollabGraph g) {
		int total = 0;
		for (Edge e : g.getEdges()) {
			// Self-loops are skipped, so a graph that has only self-loops totals 0.
			if (e.from != e.to) {
				total += weight(e);
			}
		}
		return total;
	}

	/**
	 * The weight of the edges inside tangles (between two nodes of one strongly connected set).
	 */
	public static int tangledWeight(CollabGraph g) {
		Map<NodeKey, Integer> component = components(g);
		int w = 0;
		for (Edge e : g.getEdges()) {
			Integer a = component.get(e.from);
			// Both ends must be mapped to the same id: an edge between two tangles, or one with a
			// node outside any tangle, has a null or different id and is not counted.
			if (e.from != e.to && a != null && a.equals(component.get(e.to))) {
				w += weight(e);
			}
		}
		return w;
	}

	/**
	 * The weight of a feedback set (see {@link #feedbackEdges(CollabGraph)}).
	 */
	public static int feedbackWeight(CollabGraph g) {
		int w = 0;
		for (Edge e : feedbackEdges(g)) {
			w += weight(e);
		}
		return w;
	}

	/**
	 * A feedback set: edges whose removal leaves no cycle. Within each tangle the nodes are put in
	 * a line (sinks last, sources first, else the node with the most outgoing over incoming weight
	 * first) and the edges running back up the line are the feedback.
	 */
	public static List<Edge> feedbackEdges(CollabGraph g) {
		Map<NodeKey, Integer> component = components(g);
		Map<Integer, List<NodeKey>> members = new HashMap<Integer, List<NodeKey>>();
		for (Map.Entry<NodeKey, Integer> en : component.entrySet()) {
			List<NodeKey> list = members.get(en.getValue());
			if (list == null) {
				list = new ArrayList<NodeKey>();
				members.put(en.getValue(), list);
			}
			list.add(en.getKey());
		}
		List<Edge> feedback = new ArrayList<Edge>();
		for (List<NodeKey> tangle : members.values()) {
			// Position is defined only for the tangle's own nodes, so edges that leave the tangle
			// find null and are skipped.
			Map<NodeKey, Integer> position = order(tangle);
			for (NodeKey n : tangle) {
				for (Edge e : n.edgeList(Edge.OUT)) {
					Integer to = position.get(e.to);
					// For example, in a tangle with A->B weighing 3 and B->A weighing 1, order
					// puts A at 0 and B at 1, so only B->A is feedback.
					if (to != null && e.to != n && to < position.get(n)) {
						feedback.add(e);
					}
				}
			}
		}
		return feedback;
	}

	/**
	 * The tangle each node belongs to, for the nodes of non-trivial tangles only.
	 */
	private static Map<NodeKey, Integer> components(CollabGraph g) {
		Map<NodeKey, Integer> component = new HashMap<NodeKey, Integer>();
		int id = 0;
		// Single-node sets are skipped, so a node whose only cycle is a self-loop is in no tangle;
		// ids run 0, 1, 2 and so on over the sets that are kept.
		for (List<NodeKey> scc : Clustering.stronglyConnected(g)) {
			if (scc.size() > 1) {
				for (NodeKey n : scc) {
					component.put(n, id);
				}
				id++;
			}
		}
		return component;
	}

	/**
	 * Each round first peels nodes until none changes: a node with no outgoing weight among the
	 * remaining nodes is put at the front of the tail, and one with no incoming weight goes to the
	 * end of the head. Then the node with the largest outgoing minus incoming weight moves to the
	 * head. With A->B (3) and B->A (1), A has delta 2 and B has -2, so A goes first, and B then
	 * becomes a sink and goes to the tail. Positions number the head and then the tail.
	 */
	private static Map<NodeKey, Integer> order(List<NodeKey> tangle) {
		Set<NodeKey> left = new HashSet<NodeKey>(tangle);
		LinkedList<NodeKey> head = new LinkedList<NodeKey>();
		LinkedList<NodeKey> tail = new LinkedList<NodeKey>();
		while (!left.isEmpty()) {
			boolean changed = true;
			while (changed) {
				changed = false;
				// A copy is iterated so that nodes can be removed from left during the pass.
				for (NodeKey n : new ArrayList<NodeKey>(left)) {
					if (degree(n, 0, left) == 0) {
						tail.addFirst(n);
						left.remove(n);
						changed = true;
					} else if (degree(n, 1, left) == 0) {
						head.addLast(n);
						left.remove(n);
						changed = true;
					}
				}
			}
			NodeKey best = null;
			// The minimum value makes the first remaining node win, so best is null only when
			// peeling has emptied left.
			int bestDelta = Integer.MIN_VALUE;
			for (NodeKey n : left) {
				int delta = degree(n, 0, left) - degree(n, 1, left);
				if (delta > bestDelta) {
					best = n;
					bestDelta = delta;
				}
			}
			if (best != null) {
				head.addLast(best);
				left.remove(best);
			}
		}
		Map<NodeKey, Integer> position = new HashMap<NodeKey, Integer>();
		for (NodeKey n : head) {
			position.put(n, position.size());
		}
		for (NodeKey n : tail) {
			position.put(n, position.size());
		}
		return position;
	}

	/**
	 * Sums the weight of n's edges in one direction (0 outgoing, compared on e.to; otherwise
	 * incoming, compared on e.from) whose other end is still within the set, ignoring self-loops.
	 */
	private static int degree(NodeKey n, int dir, Set<NodeKey> within) {
		int d = 0;
		for (Edge e : n.edgeList(dir)) {
			NodeKey other = dir == 0 ? e.to : e.from;
			if (other != n && within.contains(other)) {
				d += weight(e);
			}
		}
		return d;
	}
}
