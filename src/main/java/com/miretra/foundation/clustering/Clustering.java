/*
 * Computes tangles and weakly connected components in the constructor and keeps each kind as a
 * list of Cluster, sorted by size. The static methods stronglyConnected and connected do the graph
 * work, and other analyses also call them directly. Both methods consider only nodes whose graph
 * is the one passed in and skip edges to nodes of other graphs. The lists reflect the graph as it
 * was at construction.
 */
package com.miretra.foundation.clustering;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the clusters of a graph: its cycles (tangles: sets of two or more nodes that all reach one
 * another) and its components (sets of nodes connected by edges in either direction).
 */
public class Clustering {

	/** The tangles, largest first. */
	public final List<Cluster> cycles = new ArrayList<Cluster>();
	/** The connected components, largest first. */
	public final List<Cluster> components = new ArrayList<Cluster>();
	/** The item whose contents the graph holds, or null. */
	public final HiViewObject owner;

	/**
	 * @param findCycles     finds the tangles
	 * @param findComponents finds the connected components
	 * @param singletons     counts a node without edges as a component of its own
	 */
	public Clustering(CollabGraph graph, HiViewObject owner, boolean findCycles, boolean findComponents,
			boolean singletons) {
		this.owner = owner;
		if (findCycles) {
			for (List<NodeKey> scc : stronglyConnected(graph)) {
				// A one-node strongly connected component never counts as a tangle here, even when
				// it has a self-loop.
				if (scc.size() > 1) {
					this.cycles.add(new Cluster(scc));
				}
			}
			sort(this.cycles);
		}
		if (findComponents) {
			for (List<NodeKey> c : connected(graph)) {
				// Without singletons, components of a single node are dropped.
				if (singletons || c.size() > 1) {
					this.components.add(new Cluster(c));
				}
			}
			sort(this.components);
		}
	}

	private static void sort(List<Cluster> clusters) {
		// Sorts by descending size; the sort is stable, so ties keep the order they were found in.
		clusters.sort((a, b) -> b.size() - a.size());
	}

	/**
	 * The strongly connected components of the graph (Tarjan's algorithm, without recursion),
	 * in the order they complete.
	 */
	public static List<List<NodeKey>> stronglyConnected(CollabGraph graph) {
		List<List<NodeKey>> result = new ArrayList<List<NodeKey>>();
		Map<NodeKey, Integer> index = new HashMap<NodeKey, Integer>();
		Map<NodeKey, Integer> low = new HashMap<NodeKey, Integer>();
		Deque<NodeKey> stack = new ArrayDeque<NodeKey>();
		java.util.Set<NodeKey> onStack = new java.util.HashSet<NodeKey>();
		int counter = 0;
		for (NodeKey start : graph.getNodes()) {
			if (index.containsKey(start)) {
				continue;
			}
			// An explicit stack of frames takes the place of recursion, so deep graphs cannot
			// overflow the call stack. Each frame holds a node and the index of its next outgoing
			// edge.
			Deque<Object[]> work = new ArrayDeque<Object[]>();
			work.push(new Object[] { start, Integer.valueOf(0) });
			index.put(start, counter);
			low.put(start, counter);
			counter++;
			stack.push(start);
			onStack.add(start);
			while (!work.isEmpty()) {
				Object[] frame = work.peek();
				NodeKey v = (NodeKey) frame[0];
				int i = ((Integer) frame[1]).intValue();
				List<Edge> out = v.edgeList(Edge.OUT);
				if (i < out.size()) {
					// The frame moves to the next edge before any child is pushed, so when the
					// child finishes the loop resumes at the right edge.
					frame[1] = Integer.valueOf(i + 1);
					NodeKey w = out.get(i).to;
					// Edges to nodes of another graph are ignored as if they were absent.
					if (w.graph != graph) {
						continue;
					}
					if (!index.containsKey(w)) {
						index.put(w, counter);
						low.put(w, counter);
						counter++;
						stack.push(w);
						onStack.add(w);
						work.push(new Object[] { w, Integer.valueOf(0) });
					} else if (onStack.contains(w)) {
						// w is still on the stack, so it belongs to the part of the search that is
						// still open. Its index, not its low link, bounds v's low link; edges into
						// components already finished are ignored.
						low.put(v, Math.min(low.get(v), index.get(w)));
					}
				} else {
					work.pop();
					if (!work.isEmpty()) {
						NodeKey parent = (NodeKey) work.peek()[0];
						// Passes the finished child's low link up to its parent, doing what the
						// result of a recursive call would do.
						low.put(parent, Math.min(low.get(parent), low.get(v)));
					}
					// v is the root of a component, so the stack is popped down to v, v included.
					// With a->b->a: a gets index 0 and b index 1, b sees a on the stack so
					// low(b)=0, b finishes, then a finishes with low equal to index and pops [b,
					// a].
					if (low.get(v).equals(index.get(v))) {
						List<NodeKey> scc = new ArrayList<NodeKey>();
						NodeKey w;
						do {
							w = stack.pop();
							onStack.remove(w);
							scc.add(w);
						} while (w != v);
						result.add(scc);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The weakly connected components of the graph, each in the order its nodes were met.
	 */
	public static List<List<NodeKey>> connected(CollabGraph graph) {
		List<List<NodeKey>> result = new ArrayList<List<NodeKey>>();
		java.util.Set<NodeKey> seen = new java.util.HashSet<NodeKey>();
		for (NodeKey start : graph.getNodes()) {
			// seen.add returns false for a node already placed in an earlier component.
			if (!seen.add(start)) {
				continue;
			}
			List<NodeKey> component = new ArrayList<NodeKey>();
			Deque<NodeKey> todo = new ArrayDeque<NodeKey>();
			todo.add(start);
			while (!todo.isEmpty()) {
				NodeKey n = todo.poll();
				component.add(n);
				// The far end of an edge is e.to when dir is 0 and e.from otherwise, so edges are
				// followed in both directions.
				for (int dir = 0; dir < 2; dir++) {
					for (Edge e : n.edgeList(dir)) {
						NodeKey other = dir == 0 ? e.to : e.from;
						if (other.graph == graph && seen.add(other)) {
							todo.add(other);
						}
					}
				}
			}
			result.add(component);
		}
		return result;
	}
}
