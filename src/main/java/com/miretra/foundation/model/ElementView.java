/*
 * Decides which elements a view includes and, given an edge's kind, whether the view follows that
 * edge.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.graph.GraphEdge;

/**
 * The elements and dependencies a view of a language takes in.
 */
public interface ElementView {

	boolean acceptsElement(Object element);

	/**
	 * Whether the view follows the edge when it is of the given kind.
	 */
	boolean acceptsEdge(GraphEdge edge, int kind);
}
