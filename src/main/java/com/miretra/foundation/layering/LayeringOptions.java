/*
 * Carries two flags that are fixed at construction and read through their getters. The class only
 * holds them; what each flag does is decided by the code that reads it.
 */
package com.miretra.foundation.layering;

/**
 * How a layering is built from the items of a model: whether items without children get cells
 * too, and whether the cells are put into layers by their dependencies.
 */
public class LayeringOptions {

	private final boolean includeLeaves;
	private final boolean levelized;

	public LayeringOptions(boolean includeLeaves, boolean levelized) {
		this.includeLeaves = includeLeaves;
		this.levelized = levelized;
	}

	public boolean isIncludeLeaves() {
		return includeLeaves;
	}

	public boolean isLevelized() {
		return levelized;
	}
}
