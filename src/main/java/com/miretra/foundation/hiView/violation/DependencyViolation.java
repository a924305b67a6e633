/*
 * Holds one dependency that breaks a rule: the node it leaves from, the dependency object and its
 * weight. All three are public final fields, set once by the constructor and read directly.
 */
package com.miretra.foundation.hiView.violation;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A dependency found violating a rule.
 */
public class DependencyViolation {

	/** The node the violating dependency leaves from. */
	public final HiViewObject node;

	/** The violating dependency (a {@link com.miretra.foundation.hiView.NodePair}, say). */
	public final Object dependency;

	/** The weight of the violation. */
	public final int count;

	public DependencyViolation(HiViewObject node, Object dependency, int count) {
		this.node = node;
		this.dependency = dependency;
		this.count = count;
	}
}
