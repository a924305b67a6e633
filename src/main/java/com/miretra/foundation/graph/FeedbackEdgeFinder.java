package com.miretra.foundation.graph;

/**
 * Finds a set of feedback edges: edges whose removal leaves the graph acyclic.
 */
public interface FeedbackEdgeFinder {

	/** The feedback edges, edges of the given graph. */
	Edge[] findFeedbackEdges(CollabGraph graph);
}
