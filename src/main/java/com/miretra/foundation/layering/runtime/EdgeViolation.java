/*
 * A runtime dependency backed by an edge; it keeps the edge in its own field and always describes
 * itself as a use.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.Edge;

/**
 * A model dependency checked for violations by a report, with a description of what kind of use
 * it is.
 */
public class EdgeViolation extends RuntimeDependency {

	/** The edge of this dependency. */
	protected final Edge e;

	public EdgeViolation(Edge edge) {
		super(edge);
		this.e = edge;
	}

	/**
	 * What kind of use the dependency is.
	 */
	public String getDescription() {
		return "uses";
	}
}
