/*
 * Builds a rolled-up dependency graph below a given view node; a flag, set and read through
 * setRollup and getRollup, says whether the edges made keep the edges they aggregate.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Graph;

/**
 * Builds the graph of the dependencies below a view node, rolled up to the nodes the builder
 * matches.
 */
public interface RollupBuilder {

	Graph buildGraph(ViewNode level1);

	/** Whether the edges made keep the edges they aggregate. */
	void setRollup(boolean rollup);

	boolean getRollup();
}
