package com.miretra.foundation.layering.runtime;

/**
 * A rule a dependency is checked against: a diagram of a {@link RuleEvaluator}, which a dependency
 * breaks when its source cell may not depend on its target cell.
 */
public interface LayerRule {

	/**
	 * Checks the dependency; returns the violation it adds to, or null when it keeps to the rule
	 * or the rule does not map it.
	 */
	RuntimeAssociation applyDependency(LSRDependency dep);
}
