/*
 * Tallies violation weights per node. Repeated adds for the same node merge into one entry, and
 * entries come out in the order each node was first added.
 */
package com.miretra.foundation.hiView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Violations tallied per model node.
 */
public class ViolationReport {

	/** The violations tallied for one node: the node and the summed weight. */
	public static class Entry {

		public final HiViewObject node;
		public int count;

		public Entry(HiViewObject node, int count) {
			this.node = node;
			this.count = count;
		}
	}

	/**
	 * A LinkedHashMap keeps first-insertion order; nodes are matched by HiViewObject's equals and
	 * hashCode.
	 */
	private final Map<HiViewObject, Entry> entries = new LinkedHashMap<HiViewObject, Entry>();

	/** Adds weight to the tally of the node. */
	public void add(HiViewObject node, int weight) {
		Entry e = entries.get(node);
		if (e == null) {
			// The first weight seen becomes the starting count; for example, adding 2 and then 3
			// for one node gives 5.
			entries.put(node, new Entry(node, weight));
		} else {
			e.count += weight;
		}
	}

	public List<Entry> getEntries() {
		// The list is a fresh copy, but its Entry objects are shared, so changing a count changes
		// the report.
		return new ArrayList<Entry>(entries.values());
	}
}
