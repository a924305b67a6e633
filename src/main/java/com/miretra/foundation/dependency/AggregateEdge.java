/*
 * Extends Edge with the list of model edges it stands for and a running count of those added as
 * unrolled. The constructor casts both ends to NodeKey, so a GraphNode that is not a NodeKey
 * throws ClassCastException.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An edge of a rolled-up graph that keeps the model edges it stands for, and whether each joins
 * the rolled-up nodes themselves (unrolled) or nodes below them.
 */
public class AggregateEdge extends Edge {

	private final List<Edge> edges = new ArrayList<Edge>();
	private int unrolledCount;

	public AggregateEdge(GraphNode head, GraphNode tail) {
		super((NodeKey) head, (NodeKey) tail);
	}

	/** Adds a model edge to those this edge stands for. */
	public void aggregate(Edge edge, boolean unrolled) {
		// Duplicates are not checked: adding the same edge twice lists it twice and may count it
		// twice.
		edges.add(edge);
		if (unrolled) {
			unrolledCount++;
		}
	}

	public List<Edge> getEdges() {
		// A read-only view that still shows edges aggregated after it was handed out.
		return Collections.unmodifiableList(edges);
	}

	/** The number of model edges that join the rolled-up nodes themselves. */
	public int getUnrolledCount() {
		return unrolledCount;
	}
}
