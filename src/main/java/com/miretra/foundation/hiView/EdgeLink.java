/*
 * A view link that keeps the graph edge it was made for, so callers can read the edge back.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * A link between two model nodes made for one graph edge.
 */
public class EdgeLink extends HiViewLink implements EdgeHolder {

	private final Edge edge;

	public EdgeLink(HiViewObject from, HiViewObject to, Edge edge) {
		super(from, to);
		this.edge = edge;
	}

	@Override
	public Edge getEdge() {
		return edge;
	}
}
