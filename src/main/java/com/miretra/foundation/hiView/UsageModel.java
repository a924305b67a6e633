package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Dependency;

/**
 * Classifies dependencies by how one side uses the other.
 */
public interface UsageModel {

	/** The usage class of the dependency (a number the viewers map to a style). */
	int classify(Dependency dependency);

	/** The label of a usage class. */
	String getLabel(int usage);
}
