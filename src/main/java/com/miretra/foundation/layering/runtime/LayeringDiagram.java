/*
 * A runtime model that keeps a weighted total of its violations after a processing run. weigh must
 * run after the violations are collected, and resetRuntime zeroes the total along with the rest of
 * the runtime state.
 */
package com.miretra.foundation.layering.runtime;

import java.util.List;

/**
 * A diagram checked by a {@link LayeringProcessor}; it also keeps the weighted count of its
 * violations.
 */
public class LayeringDiagram extends RuntimeModel {

	private int weightedViolations = 0;

	public LayeringDiagram(LayeringRuntime system) {
		super(system);
	}

	public int getWeightedViolationCount() {
		return weightedViolations;
	}

	/**
	 * Weighs the violations found: each dependency by the weigher (dependency and source), or by
	 * its own weight when there is no weigher.
	 */
	void weigh(DependencyWeigher weigher) {
		int w = 0;
		List deps = getViolations();
		for (int i = 0; i < deps.size(); i++) {
			LSRDependency dep = (LSRDependency) deps.get(i);
			// With a weigher, a dependency weighing 2 from a source weighing 3 adds 5; without
			// one, only the dependency's own weight counts.
			w += weigher != null ? weigher.weighDependency(dep) + weigher.weigh(dep.getSource()) : dep.getWeight();
		}
		weightedViolations = w;
	}

	@Override
	public void resetRuntime() {
		super.resetRuntime();
		weightedViolations = 0;
	}
}
