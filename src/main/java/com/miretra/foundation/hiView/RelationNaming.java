package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * Names the relation an edge stands for.
 */
public interface RelationNaming {

	/** The name of the relation the edge stands for ("uses", "calls", ...). */
	String relationOf(Edge edge);

	/** The display name of a relation. */
	String nameOf(String relation);
}
