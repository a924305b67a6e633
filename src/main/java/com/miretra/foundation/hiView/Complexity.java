/*
 * Holds one node limit and tests views against it.
 */
package com.miretra.foundation.hiView;

/**
 * The complexity a generated view may reach.
 */
public class Complexity {

	private final int maxNodes;

	/** A limit to the number of nodes a generated view holds. */
	public Complexity(int maxNodes) {
		this.maxNodes = maxNodes;
	}

	public int getMaxNodes() {
		return maxNodes;
	}

	/** Whether the view is over the limit. */
	public boolean isExceededBy(HiViewContext view) {
		// The test is strictly over: with a limit of 50, a view of 50 nodes passes and one of 51
		// does not.
		return view.getNodes().size() > maxNodes;
	}
}
