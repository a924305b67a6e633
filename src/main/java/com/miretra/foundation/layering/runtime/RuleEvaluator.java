/*
 * Treats each diagram copied by the processor as a rule. A dependency is checked against a rule by
 * applying it, and a non-null result means it breaks that rule.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayeringSystem;

/**
 * Checks dependencies rule by rule: the rules are the (enforced, unless <code>allDiagrams</code>)
 * diagrams of a layering system, copied as a {@link LayeringProcessor} copies them.
 */
public class RuleEvaluator extends LayeringProcessor {

	public RuleEvaluator(LayeringSystem source, boolean allDiagrams) {
		super(source, allDiagrams);
	}

	public int getRuleCount() {
		return getDiagramCount();
	}

	public LayerRule getRule(int i) {
		return getDiagram(i);
	}

	/**
	 * Whether the dependency breaks the rule; the violation is recorded by the rule.
	 */
	public boolean check(LSRDependency dep, LayerRule rule) {
		// Any non-null result from applyDependency counts as a violation, whatever it holds.
		return rule.applyDependency(dep) != null;
	}
}
