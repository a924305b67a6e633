package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * Describes dependencies for reports.
 */
public interface DependencyDescriber {

	/** A short name for the kind of the dependency ("calls", "extends", ...). */
	String getKind(Edge edge);

	/** A description of a kind of dependency. */
	String describe(String kind);
}
