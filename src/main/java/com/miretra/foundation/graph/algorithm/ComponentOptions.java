/*
 * One flag chooses between weakly connected and strongly connected components; it is fixed once
 * built.
 */
package com.miretra.foundation.graph.algorithm;

/**
 * Options for finding the components of a graph.
 */
public class ComponentOptions {

	private final boolean directed;

	public ComponentOptions(boolean directed) {
		this.directed = directed;
	}

	/** Components joined by edges in either direction (weakly connected). */
	public static ComponentOptions defaults() {
		return new ComponentOptions(false);
	}

	/** Whether nodes join only when each reaches the other (strongly connected). */
	public boolean isDirected() {
		return directed;
	}
}
