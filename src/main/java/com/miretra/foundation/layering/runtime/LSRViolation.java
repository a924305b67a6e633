/*
 * An immutable record of one dependency that breaks one named diagram, with the two cells it runs
 * between.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Cell;

/**
 * A dependency found to break a diagram, with the two cells it runs between.
 */
public class LSRViolation {

	public final LSRDependency dependency;
	public final String diagram;
	public final Cell from;
	public final Cell to;

	public LSRViolation(LSRDependency dependency, String diagram, Cell from, Cell to) {
		this.dependency = dependency;
		this.diagram = diagram;
		this.from = from;
		this.to = to;
	}

	@Override
	public String toString() {
		// from and to must be non-null here; the text reads "diagram: from -> to (source ->
		// target)", built from display names and navigation names.
		return diagram + ": " + from.getDisplayName() + " -> " + to.getDisplayName() + " (" + dependency.getNavigatableSourceName()
				+ " -> " + dependency.getNavigatableTargetName() + ")";
	}
}
