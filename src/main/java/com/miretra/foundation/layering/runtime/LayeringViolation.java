/*
 * Pairs one dependency with the diagram or message it is reported under, and prints as "source ->
 * target (label)" using the dependency's navigatable names.
 */
package com.miretra.foundation.layering.runtime;

/**
 * A dependency that breaks a diagram, with the label (diagram or message) it is reported under.
 */
public class LayeringViolation {

	private final LSRDependency dependency;
	private final String label;

	public LayeringViolation(LSRDependency dependency, String label) {
		this.dependency = dependency;
		this.label = label;
	}

	public LSRDependency getDependency() {
		return dependency;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		// The dependency must be non-null here, because both of its names are read without a
		// check.
		return dependency.getNavigatableSourceName() + " -> " + dependency.getNavigatableTargetName() + " (" + label + ")";
	}
}
