/*
 * Counts structure figures for a metrics report. Some come from the model's graph and its tree of
 * containers, others from a runtime layering's dependencies and links. Tangle counts reuse
 * Clustering.stronglyConnected and keep only sets of two or more nodes, walking down from the
 * model root. The propagation cost runs one breadth-first search per node over an adjacency map
 * built from the layering's edges. No method keeps state between calls; countFeedback is the only
 * one that writes to its arguments.
 */
package com.miretra.foundation.codemap.data;

import com.miretra.foundation.clustering.Clustering;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.GraphFilter;
import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.layering.runtime.RuntimeLayering;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The structure metrics of a model and of its layering, as the layering metrics report gives
 * them.
 */
public final class MetricsCalculator {

	private MetricsCalculator() {
	}

	/**
	 * The number of dependencies of the model's graph that the filter counts.
	 */
	public static int computeFilterMetric(GraphFilter filter, HiModel model) {
		int count = 0;
		// A model without an inner model or graph gives 0.
		if (model.model != null && model.model.graph != null) {
			for (Edge e : model.model.graph.getEdges()) {
				if (filter.accepts(e)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Three counts of the tangles of the model: tangles among the top-level items, tangles at any
	 * level, and the items caught in a tangle at any level. The language pack is not consulted:
	 * every container counts.
	 */
	public static int[] computeCycleMetrics(Object languagePack, HiModel model) {
		int[] counts = new int[3];
		HiViewObject root = model.getRoot();
		if (root != null) {
			// counts[0] comes from the root's graph alone. When the root has children,
			// countTangles counts those same tangles again in counts[1] and counts[2].
			counts[0] = tangles(root.getGraph(true)).size();
			countTangles(root, counts);
		}
		return counts;
	}

	private static void countTangles(HiViewObject node, int[] counts) {
		// Leaves are skipped, and the recursion ends at them.
		if (!node.hasChildren()) {
			return;
		}
		for (List<NodeKey> t : tangles(node.getGraph(true))) {
			counts[1]++;
			// Example: a container with tangles of 3 and 2 items adds 2 to counts[1] and 5 to
			// counts[2].
			counts[2] += t.size();
		}
		for (HiViewObject child : node.getChildren()) {
			countTangles(child, counts);
		}
	}

	private static java.util.List<List<NodeKey>> tangles(CollabGraph g) {
		java.util.List<List<NodeKey>> result = new java.util.ArrayList<List<NodeKey>>();
		// A null graph gives no tangles.
		if (g != null) {
			for (List<NodeKey> scc : Clustering.stronglyConnected(g)) {
				if (scc.size() > 1) {
					result.add(scc);
				}
			}
		}
		return result;
	}

	/**
	 * The number of leaf items of the model.
	 */
	public static int computeModelMetric(HiModel model) {
		HiViewObject root = model.getRoot();
		// A model without a root counts 0 leaves.
		return root == null ? 0 : root.countDescendants(true);
	}

	/**
	 * The number of dependencies of the layering that break its rules.
	 */
	public static int countAntiPatterns(RuntimeLayering layering, HiModel model) {
		int count = 0;
		for (LSRDependency d : layering.getAllDependencies()) {
			LockableLink link = layering.resolveDependency(d);
			// A dependency counts once, however many violations it has; a dependency that resolves
			// to no link is skipped.
			if (link != null && link.getViolationCount() > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The tangles of the model at any level, whether or not a layering is given.
	 */
	public static int countBackgroundAntiPatterns(RuntimeLayering layering, HiModel model) {
		// Returns the same number as computeCycleMetrics(...)[1], the tangles at every level below
		// the root.
		int[] counts = new int[3];
		HiViewObject root = model.getRoot();
		if (root != null) {
			countTangles(root, counts);
		}
		return counts[1];
	}

	/**
	 * The share (in percent) of ordered pairs of items of the layering where the first reaches the
	 * second through its dependencies, each item reaching itself: how far a change can spread.
	 */
	public static double computePropagationCost(RuntimeLayering layering) {
		// Builds an adjacency map from the dependencies' edges and skips dependencies that have no
		// edge. Every end gets an entry, including nodes that are only targets, so the search
		// below always finds a set to look up.
		Map<NodeKey, Set<NodeKey>> out = new HashMap<NodeKey, Set<NodeKey>>();
		for (LSRDependency d : layering.getAllDependencies()) {
			Edge e = d.getEdge();
			if (e == null) {
				continue;
			}
			add(out, e.from).add(e.to);
			add(out, e.to);
		}
		// Items without dependencies still count in n whenever the layering's item total is larger
		// than the map.
		int n = Math.max(out.size(), layering.totalItems());
		if (n == 0) {
			return 0.0;
		}
		long reached = 0;
		// A breadth-first search from each node in the map counts the nodes it reaches, itself
		// included.
		for (NodeKey start : out.keySet()) {
			Set<NodeKey> seen = new HashSet<NodeKey>();
			Deque<NodeKey> todo = new ArrayDeque<NodeKey>();
			seen.add(start);
			todo.add(start);
			while (!todo.isEmpty()) {
				for (NodeKey next : out.get(todo.poll())) {
					if (seen.add(next)) {
						todo.add(next);
					}
				}
			}
			reached += seen.size();
		}
		// Each item outside the map reaches only itself and adds one.
		reached += n - out.size();
		// The double cast keeps n * n from overflowing an int. Example: 3 items with A→B and B→C
		// give A 3, B 2 and C 1, a total of 6, so the cost is 100 · 6 / 9 ≈ 66.7.
		return 100.0 * reached / ((double) n * n);
	}

	private static Set<NodeKey> add(Map<NodeKey, Set<NodeKey>> out, NodeKey n) {
		Set<NodeKey> s = out.get(n);
		if (s == null) {
			s = new HashSet<NodeKey>();
			out.put(n, s);
		}
		return s;
	}

	/**
	 * The number of links between the cells of the layering.
	 */
	public static int computeDensity(RuntimeLayering layering) {
		return layering.totalLinks();
	}

	/**
	 * Counts the items not counted before (the map records those met so far).
	 */
	public static long countFeedback(Collection<?> items, Map<Object, Object> seen) {
		// Items already in the map are not counted again, and new items are added to it. Reusing
		// one map across several calls therefore counts each distinct item once. Example: [a, b,
		// a] with an empty map gives 2.
		long count = 0;
		for (Object item : items) {
			if (!seen.containsKey(item)) {
				seen.put(item, item);
				count++;
			}
		}
		return count;
	}
}
