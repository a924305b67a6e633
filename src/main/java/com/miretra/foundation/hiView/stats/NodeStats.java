/*
 * Immutable triple of a node and two counts whose meaning is set by whoever measures them; only
 * the node has a getter.
 */
package com.miretra.foundation.hiView.stats;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Two counts measured for a node (a depth and a number of dependents, say).
 */
public class NodeStats {

	public final HiViewObject node;
	public final int count;
	public final int secondaryCount;

	public NodeStats(HiViewObject node, int count, int secondaryCount) {
		this.node = node;
		this.count = count;
		this.secondaryCount = secondaryCount;
	}

	public HiViewObject getNode() {
		return node;
	}
}
