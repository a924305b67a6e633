package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * Names the kind of an edge for reports.
 */
public interface EdgeLabeler {

	/** A short name for the kind of the edge ("calls", "extends", ...). */
	String getKind(Edge edge);

	/** The display label of a kind. */
	String getLabel(String kind);
}
