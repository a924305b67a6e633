/*
 * Builds a dependency graph for one level of items and finds the level's tangles and clusters. The
 * constructor copies the item map into a Graph. getTangles runs a Tarjan search through connect,
 * and getClusters runs a breadth-first walk over the dependencies taken both ways. Both results
 * are computed on first call and cached. getCohesion and getTangledness build on them, so the uses
 * map must not change after either is first called.
 */
package com.miretra.seaview.browser.slices;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One level of the slices of a scope: its items, the graph of the dependencies among them, its
 * tangles (items that depend on each other in a cycle) and its clusters (items connected by
 * dependencies either way).
 */
public class LevelInfo {

	/**
	 * The level number, as passed to the constructor.
	 */
	public final int level;

	/**
	 * Holds one node per item and one edge per dependency, filled in by the constructor.
	 */
	public final Graph levelGraph;

	/** The items of the level with the items each depends on. */
	private final Map<HiViewObject, Set<HiViewObject>> uses;

	/**
	 * Null until getTangles first runs, then kept.
	 */
	private List<LevelSelection> tangles;

	/**
	 * Null until getClusters first runs, then kept.
	 */
	private List<LevelSelection> clusters;

	/** A level of the given items; each dependency names the item it comes from and the one it goes to. */
	public LevelInfo(int level, Map<HiViewObject, Set<HiViewObject>> uses) {
		// The map is kept as given, not copied; every later method reads it.
		this.level = level;
		this.uses = uses;
		this.levelGraph = new Graph();
		Map<HiViewObject, NodeKey> keys = new HashMap<HiViewObject, NodeKey>();
		// All nodes are added before any edge, so an edge may point to an item that comes later in
		// the map. Every item named in a value set must itself be a key, or keys.get returns null.
		for (HiViewObject item : uses.keySet())
			keys.put(item, levelGraph.addNode(item));
		for (Map.Entry<HiViewObject, Set<HiViewObject>> e : uses.entrySet())
			for (HiViewObject to : e.getValue())
				keys.get(e.getKey()).addEdgeTo(keys.get(to));
	}

	/**
	 * Returns a new list on each call, in the map's key order, so callers may change it.
	 */
	public List<HiViewObject> getItems() {
		return new ArrayList<HiViewObject>(uses.keySet());
	}

	/** The groups of two or more items that depend on each other in a cycle (Tarjan's components). */
	public List<LevelSelection> getTangles() {
		// The first call fills the cached list; later calls return the same list.
		if (tangles == null) {
			tangles = new ArrayList<LevelSelection>();
			Map<HiViewObject, Integer> index = new HashMap<HiViewObject, Integer>();
			Map<HiViewObject, Integer> low = new HashMap<HiViewObject, Integer>();
			Deque<HiViewObject> stack = new ArrayDeque<HiViewObject>();
			Set<HiViewObject> onStack = new LinkedHashSet<HiViewObject>();
			// Every item not yet reached by an earlier search starts a new search, so items that
			// nothing depends on are covered too.
			for (HiViewObject item : uses.keySet())
				if (!index.containsKey(item))
					connect(item, index, low, stack, onStack);
		}
		return tangles;
	}

	/**
	 * Tarjan's step for v. It numbers v, walks each item v uses, then pops a whole component when
	 * v turns out to be its root. Recursion depth grows with the longest chain of unvisited
	 * dependencies.
	 */
	private void connect(HiViewObject v, Map<HiViewObject, Integer> index, Map<HiViewObject, Integer> low,
			Deque<HiViewObject> stack, Set<HiViewObject> onStack) {
		// Each item is put once, so index.size() is the next free number: the first item gets 0,
		// the next 1, and so on.
		index.put(v, index.size());
		low.put(v, index.get(v));
		stack.push(v);
		onStack.add(v);
		for (HiViewObject w : uses.get(v)) {
			if (!index.containsKey(w)) {
				connect(w, index, low, stack, onStack);
				// The item was reached through v, so v can reach whatever w's subtree reaches.
				low.put(v, Math.min(low.get(v), low.get(w)));
			} else if (onStack.contains(w)) {
				// w is still on the stack, so it lies in v's unfinished component. An item already
				// popped into a finished component is ignored.
				low.put(v, Math.min(low.get(v), index.get(w)));
			}
		}
		// No item reachable from v is numbered lower, so v is the root. For A→B→A with A numbered
		// 0 and B 1, B's low becomes 0, so only A pops the pair [B, A].
		if (low.get(v).equals(index.get(v))) {
			List<HiViewObject> component = new ArrayList<HiViewObject>();
			HiViewObject w;
			do {
				w = stack.pop();
				onStack.remove(w);
				component.add(w);
			} while (w != v);
			// A single item is never a tangle, even one that depends on itself.
			if (component.size() > 1)
				tangles.add(new LevelSelection("Tangle", component));
		}
	}

	/** The groups of two or more items connected by dependencies in either direction. */
	public List<LevelSelection> getClusters() {
		if (clusters == null) {
			// Gives each item its outgoing dependencies first, copied so the uses sets stay
			// untouched.
			Map<HiViewObject, Set<HiViewObject>> both = new LinkedHashMap<HiViewObject, Set<HiViewObject>>();
			for (HiViewObject item : uses.keySet())
				both.put(item, new LinkedHashSet<HiViewObject>(uses.get(item)));
			// Adds each dependency in reverse as well, so A→B also lets B reach A.
			for (Map.Entry<HiViewObject, Set<HiViewObject>> e : uses.entrySet())
				for (HiViewObject to : e.getValue())
					both.get(to).add(e.getKey());
			clusters = new ArrayList<LevelSelection>();
			Set<HiViewObject> seen = new LinkedHashSet<HiViewObject>();
			for (HiViewObject start : both.keySet()) {
				// add returns false for an item already placed in an earlier cluster.
				if (!seen.add(start))
					continue;
				List<HiViewObject> cluster = new ArrayList<HiViewObject>();
				Deque<HiViewObject> todo = new ArrayDeque<HiViewObject>();
				todo.add(start);
				while (!todo.isEmpty()) {
					HiViewObject v = todo.poll();
					cluster.add(v);
					for (HiViewObject w : both.get(v))
						if (seen.add(w))
							todo.add(w);
				}
				// Items with no dependency either way form clusters of one, and these are dropped.
				// For A→B with C alone, the only cluster is [A, B].
				if (cluster.size() > 1)
					clusters.add(new LevelSelection("Cluster", cluster));
			}
		}
		return clusters;
	}

	/** The share of the items that have a dependency either way (1 when none is an orphan). */
	public double getCohesion() {
		// An empty level gives 0 rather than dividing by zero.
		if (uses.isEmpty())
			return 0;
		int joined = 0;
		for (LevelSelection cluster : getClusters())
			joined += cluster.size();
		// For four items where three form one cluster, the result is 3/4 = 0.75.
		return (double) joined / uses.size();
	}

	/** The share of the items that are in a tangle (0 when there is no cycle). */
	public double getTangledness() {
		if (uses.isEmpty())
			return 0;
		int tangled = 0;
		for (LevelSelection tangle : getTangles())
			tangled += tangle.size();
		// For five items where two form one tangle, the result is 2/5 = 0.4.
		return (double) tangled / uses.size();
	}
}
