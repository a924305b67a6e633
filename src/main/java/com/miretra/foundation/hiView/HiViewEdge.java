/*
 * Pairs a graph edge with the two model nodes at its ends: index 0 is the source side and index 1
 * the target side.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * A graph edge with the model nodes that show its two ends.
 */
public class HiViewEdge implements EdgeHolder {

	private final Edge edge;
	private final HiViewObject[] ends;

	public HiViewEdge(Edge edge, HiViewObject from, HiViewObject to) {
		this.edge = edge;
		this.ends = new HiViewObject[] { from, to };
	}

	@Override
	public Edge getEdge() {
		return edge;
	}

	/** The model node at the end: 0 the source side, 1 the target side. */
	public HiViewObject getEndpoint(byte end) {
		// Only 0 and 1 are valid; any other byte throws ArrayIndexOutOfBoundsException.
		return ends[end];
	}
}
