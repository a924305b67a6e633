/*
 * Holds the sets a Reach computed for one item, read by the index constants, and turns a set's
 * size into a fraction of the whole graph by asking that Reach for its node count.
 */
package com.miretra.seaview.browser.common.reach;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.Set;

/**
 * What an item reaches in the graph of its view (see {@link Reach#reachOf(HiViewObject)}): per
 * direction the nodes one dependency outside the item (reached) and all nodes found from those
 * (visited), and the nodes both directions have in common. Sizes are also given as the part of
 * the whole graph they make.
 */
public class ReachResult {

	/** Index of a set: reached / visited in direction 0 and 1, and common to both directions. */
	public static final int REACHED_0 = 0, VISITED_0 = 1, REACHED_1 = 2, VISITED_1 = 3, REACHED_BOTH = 4, VISITED_BOTH = 5;

	private final Reach reach;

	private final HiViewObject root;

	/**
	 * Kept as the caller gave it, unchecked; getSet and getFraction index it with the constants
	 * above.
	 */
	private final Set[] sets;

	public ReachResult(Reach reach, HiViewObject root, Set[] sets) {
		this.reach = reach;
		this.root = root;
		this.sets = sets;
	}

	/** The item whose reach this is. */
	public HiViewObject getRoot() {
		return root;
	}

	/** One of the six sets, by index (see the constants). */
	public Set getSet(int index) {
		return sets[index];
	}

	/** The part of all nodes of the graph that the set holds, from 0 to 1. */
	public double getFraction(int index) {
		int size = reach.size();
		// An empty graph gives 0 instead of dividing by zero; otherwise, e.g., 15 nodes in the set
		// of a 60-node graph give 0.25.
		return size == 0 ? 0 : (double) sets[index].size() / size;
	}
}
