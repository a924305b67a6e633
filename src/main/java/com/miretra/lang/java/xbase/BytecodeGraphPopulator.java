/*
 * A GraphPopulator whose refreshing answer is fixed at construction, so the caller chooses between
 * filling a new graph and refreshing one.
 */
package com.miretra.lang.java.xbase;

/**
 * Populates the graph of a build that reads bytecode; when refreshing, the nodes already in the
 * graph keep their stored access and flags and only their references are linked again.
 */
public class BytecodeGraphPopulator extends GraphPopulator {

	private final boolean
		refreshing;

	public BytecodeGraphPopulator(XBaseBuilder context, boolean refreshing) {
		super(context);
		this.refreshing = refreshing;
	}

	@Override
	public boolean isRefreshing() {
		return refreshing;
	}
}
