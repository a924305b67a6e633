/*
 * Immutable record of an edge, its two ends and the direction it was found in.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * A graph edge as a relationship shows it: the edge with the two view nodes it joins, end 0 on the
 * relationship's first side, end 1 on its second, and the direction it was found in.
 */
public class LinkProxy {

	private final Edge edge;
	private final Node[] ends;
	private final byte direction;

	public LinkProxy(Edge edge, Node end0, Node end1, byte direction) {
		this.edge = edge;
		this.ends = new Node[] { end0, end1 };
		this.direction = direction;
	}

	public Edge getEdge() {
		return edge;
	}

	public Node getEnd(byte end) {
		// end must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		return ends[end];
	}

	public byte getDirection() {
		return direction;
	}

	public int getWeight() {
		// Weights below 1, such as 0 or negatives, count as 1, so every link weighs at least 1.
		return Math.max(1, edge.getWeight());
	}
}
