package com.miretra.foundation.layering;

/**
 * Options for laying out cells built from a model: whether components are analysed, how items
 * are grouped, and how names are read.
 */
public interface LayoutSettings {

	/**
	 * Whether strongly connected components are found and laid out together.
	 */
	boolean isComponentAnalysis();

	/**
	 * The policy by which items are put into groups.
	 */
	int getGroupingPolicy();

	/**
	 * How item names are read (their separator).
	 */
	LayeringEnvironment getNaming();
}
