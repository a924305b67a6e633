/*
 * Lets callers reach the graph edge behind a shown object.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * Something that shows a graph edge (a table row, say).
 */
public interface EdgeHolder {

	Edge getEdge();
}
