/*
 * Counts weighted code-level dependencies between two view nodes by running Dependency.visitEdges
 * in deep mode from one node to the other, where the direction picks which node is the user.
 * direction returns the counter itself, so it can be chained before count.
 */
package com.miretra.foundation.deps;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Counts the code-level dependencies between two nodes of a view, taking in the entities below
 * them: in direction 0 (the default) those from the first node to the second, in direction 1
 * those from the second to the first.
 */
public class DependencyCounter {

	private final HiViewObject first;
	private final HiViewObject second;
	private byte direction = 0;

	public DependencyCounter(HiViewObject first, HiViewObject second) {
		this.first = first;
		this.second = second;
	}

	/** Sets the direction counted (0: first uses second, 1: second uses first); returns this counter. */
	public DependencyCounter direction(byte direction) {
		this.direction = direction;
		return this;
	}

	/**
	 * The number of dependencies in the direction set: the weights of the entity-level edges, an
	 * edge counting at least once (as the views roll edges up).
	 */
	public int count() {
		// A one-element array serves as a mutable counter, because the lambda may only capture
		// effectively final locals.
		final int[] n = new int[1];
		HiViewObject from = direction == 0 ? first : second;
		HiViewObject to = direction == 0 ? second : first;
		// Weights below 1 count as 1: weights 0, 1 and 3 sum to 1 + 1 + 3 = 5.
		Dependency.visitEdges(from, to, true, (edge, source, target) -> n[0] += Math.max(1, edge.getWeight()));
		return n[0];
	}
}
