/*
 * Collects view nodes in the order they are added, without duplicates.
 */
package com.miretra.foundation.dependency;

import java.util.ArrayList;
import java.util.List;

/**
 * The view nodes a scope collected from a graph.
 */
public class EdgeInfo {

	private final List<ViewNode> nodes = new ArrayList<ViewNode>();

	/** Adds a node once. */
	public void add(ViewNode node) {
		// The membership test uses equals and scans the list on every call, and a duplicate is
		// dropped silently, so size counts distinct nodes.
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	public int size() {
		return nodes.size();
	}

	public List<ViewNode> getNodes() {
		return nodes;
	}
}
