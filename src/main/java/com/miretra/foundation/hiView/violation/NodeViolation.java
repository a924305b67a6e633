/*
 * Pairs a node that breaks a rule with the size of its violation; both are public final fields set
 * once by the constructor.
 */
package com.miretra.foundation.hiView.violation;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A node found violating a rule, with the size of the violation.
 */
public class NodeViolation {

	/** The node that violates. */
	public final HiViewObject node;

	/** How much it violates (the count or the measured value). */
	public final int value;

	public NodeViolation(HiViewObject node, int value) {
		this.node = node;
		this.value = value;
	}
}
