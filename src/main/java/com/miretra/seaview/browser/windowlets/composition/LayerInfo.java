/*
 * Builds one entry per level of a scope from the slicer's item graph. Each item is mapped to its
 * representative ancestor for the level, and the item edges are rolled up into a map from
 * representative to the representatives it uses. createAll computes all levels from the bottom up
 * and links each level to the one below. refresh recomputes a level marked dirty, after first
 * refreshing the levels under it.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Leveller;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.slices.LevelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A level of the slices of a scope, as the levels windowlet lists it. Level 0 holds the items
 * below the scope (as the collaboration slicer finds them); level n holds, for each item, its
 * container of height n below the scope, or the highest one below that where none is that high.
 * The dependencies of a level are those of its items rolled up.
 */
public class LayerInfo extends LevelEntry {

	private final Leveller slicer;

	private final HiViewObject scope;

	/** The level's items and their dependencies. */
	public LevelInfo levelInfo;

	/** The level below (whose items a selection of this level is drilled into), null for level 0. */
	public LevelInfo nextLevel;

	private boolean dirty;

	/** The level below (whose levelInfo is this level's nextLevel), null for level 0. */
	private LayerInfo below;

	private LayerInfo(Leveller slicer, HiViewObject scope, int level) {
		super(level, null);
		this.slicer = slicer;
		this.scope = scope;
	}

	/** The levels of the scope, level 0 first. */
	public static LayerInfo[] createAll(Leveller slicer, ModelNode node) {
		HiViewObject scope = (HiViewObject) node;
		Graph items = slicer.getGraph(scope);
		int top = 0;
		// The level count is one more than the greatest height found. It is fixed here, so a later
		// refresh after the tree grew taller adds no levels.
		for (Integer h : heights(items, scope).values())
			top = Math.max(top, h);
		LayerInfo[] all = new LayerInfo[top + 1];
		for (int k = 0; k <= top; k++) {
			all[k] = new LayerInfo(slicer, scope, k);
			// Each level is computed from the same item graph fetched once, instead of asking the
			// slicer again.
			all[k].compute(items);
			all[k].below = k == 0 ? null : all[k - 1];
			// This relies on level k-1 having been computed in the previous iteration, since
			// levelInfo stays null until compute runs.
			all[k].nextLevel = k == 0 ? null : all[k - 1].levelInfo;
		}
		return all;
	}

	/** Marks the level for computing again at its next {@link #refresh()} (e.g. after the model's content changed). */
	public void markDirty() {
		dirty = true;
	}

	/** Computes the level again if it was marked dirty. */
	public void refresh() {
		if (dirty) {
			// the level below, drilled into from this one, is brought up to date first
			if (below != null) {
				below.refresh();
				nextLevel = below.levelInfo;
			}
			// The graph is fetched again here, unlike in createAll, so the level reflects the
			// model as it is now.
			compute(slicer.getGraph(scope));
			dirty = false;
		}
	}

	private void compute(Graph items) {
		Map<HiViewObject, Integer> heights = heights(items, scope);
		Map<HiViewObject, Set<HiViewObject>> uses = new LinkedHashMap<HiViewObject, Set<HiViewObject>>();
		// Maps each graph key to its representative, so that edge ends are looked up instead of
		// being climbed again.
		Map<NodeKey, HiViewObject> rep = new HashMap<NodeKey, HiViewObject>();
		for (NodeKey key : items.getNodes()) {
			HiViewObject r = representative((HiViewObject) key.payload, heights);
			rep.put(key, r);
			// Every representative gets an entry, even one with no edges out. The linked map keeps
			// them in the order the graph's nodes are visited.
			if (!uses.containsKey(r))
				uses.put(r, new LinkedHashSet<HiViewObject>());
		}
		for (EdgeIterator it = items.getEdges(); it.hasNext();) {
			Edge edge = it.next();
			HiViewObject from = rep.get(edge.getEnd((byte) 0));
			HiViewObject to = rep.get(edge.getEnd((byte) 1));
			// Edges within one representative, such as two methods of the same class at level 1,
			// are dropped, and the set keeps one entry per pair however many edges join them. An
			// end that is not among the graph's nodes gives null and is skipped.
			if (from != null && to != null && from != to)
				uses.get(from).add(to);
		}
		levelInfo = new LevelInfo(level, uses);
		// The entry's content and metrics follow levelInfo, so the table row shows the recomputed
		// level.
		content = levelInfo;
		metrics = new Metrics(levelInfo);
	}

	/** The item's ancestor of this level: climbs while the parent is below the scope and no higher than the level. */
	private HiViewObject representative(HiViewObject item, Map<HiViewObject, Integer> heights) {
		HiViewObject r = item;
		// The climb stops at the scope, at the top of the tree, or at a parent with no height. For
		// example, with scope S above package P above class C above method M: M gets level 0, C
		// gets level 1, and at level 2 the climb stops at P because P's parent is the scope.
		while (r.getParent() != null && r.getParent() != scope && heights.get(r.getParent()) != null
				&& heights.get(r.getParent()) <= level)
			r = r.getParent();
		return r;
	}

	/** The height of each item (0) and container below the scope: one more than its highest child. */
	private static Map<HiViewObject, Integer> heights(Graph items, HiViewObject scope) {
		Map<HiViewObject, Integer> heights = new HashMap<HiViewObject, Integer>();
		List<HiViewObject> leaves = new ArrayList<HiViewObject>();
		for (NodeKey key : items.getNodes())
			leaves.add((HiViewObject) key.payload);
		for (HiViewObject leaf : leaves) {
			// putIfAbsent lets an item that is also the container of other items keep the larger
			// height it was given through merge.
			heights.putIfAbsent(leaf, 0);
			int h = 1;
			// h counts the steps from the item, and merge keeps the longest path. For example, P
			// above C above M gives C 1 and P 2, while a field F directly in P would also give P
			// only 1, which the max then discards.
			for (HiViewObject p = leaf.getParent(); p != null && p != scope; p = p.getParent(), h++)
				heights.merge(p, h, Math::max);
		}
		return heights;
	}
}
