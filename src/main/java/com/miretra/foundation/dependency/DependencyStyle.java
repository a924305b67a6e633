/*
 * Wraps an EdgeTypes table so that reports can read the dependency type of an edge and turn that
 * type into a label, both by plain delegation.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EdgeTypes;

/**
 * How the dependencies of a model are typed and labelled in reports.
 */
public class DependencyStyle {

	private final EdgeTypes types;

	public DependencyStyle(EdgeTypes types) {
		this.types = types;
	}

	/** The dependency type of the edge. */
	public int getType(Edge edge) {
		return types.getType(edge);
	}

	/** The label of a dependency type. */
	public String getLabel(int type) {
		return types.getName(type);
	}
}
