package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.HiGraph;

/**
 * Picks the part of a node's collaboration graph that a map shows.
 */
public interface HiViewFilter {

	/** The collaboration graph of the node, kept to the children that pass the filter. */
	HiGraph apply(HiViewObject node);
}
