/*
 * Runs the layering rule check and labels the dependencies it finds violating.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.layering.runtime.LayerRule;
import com.miretra.foundation.layering.runtime.RuleEvaluator;

/**
 * Checks the dependencies of a layering metrics task against the diagrams of a layering system;
 * a violating dependency is labelled with the task's description of it.
 */
class ViolationEvaluator extends RuleEvaluator {

	/**
	 * Supplies the label for each violating dependency.
	 */
	private final HeadlessLayeringMetrics owner;

	ViolationEvaluator(HeadlessLayeringMetrics owner, LayeringSystem source, boolean allDiagrams) {
		super(source, allDiagrams);
		this.owner = owner;
	}

	@Override
	public boolean check(LSRDependency dep, LayerRule rule) {
		// The superclass decides; this method never changes the result.
		boolean violates = super.check(dep, rule);
		// Only a violating WeightedViolation gets a label; other dependencies pass through
		// unlabelled.
		if (violates && dep instanceof WeightedViolation) {
			WeightedViolation v = (WeightedViolation) dep;
			v.label = owner.describeDependency(v.getEdge());
		}
		return violates;
	}
}
