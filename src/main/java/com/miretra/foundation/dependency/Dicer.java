package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Graph;

/**
 * Cuts a model graph into the slice (packages, classes...) it stands for.
 */
public interface Dicer {

	/** The name the dicer is known by on the command line. */
	String getSymbolicName();

	/** Cuts the graph of the slice out of the model graph, as a new graph. */
	Graph slice(CollabGraph graph);
}
