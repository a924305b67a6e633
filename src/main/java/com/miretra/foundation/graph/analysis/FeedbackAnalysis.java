/*
 * Computes the feedback edges of a graph once, at construction, using a feedback arc finder backed
 * by a cycle finder, and reports how many edges there are and how many dependencies they carry.
 */
package com.miretra.foundation.graph.analysis;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.cycle.CycleFinder;
import com.miretra.foundation.graph.layering.FeedbackArcFinder;

/**
 * The feedback of a graph: the edges to remove so that no cycle is left, and the dependencies they
 * carry.
 */
public class FeedbackAnalysis {

	private final Edge[] feedback;

	public FeedbackAnalysis(CollabGraph graph) {
		// A null graph gives no feedback edges instead of failing.
		this.feedback = graph == null ? new Edge[0] : new FeedbackArcFinder(new CycleFinder()).findFeedbackEdges(graph);
	}

	/** The number of feedback edges. */
	public int size() {
		return feedback.length;
	}

	/** The number of dependencies the feedback edges carry (each edge counts at least once). */
	public int getFeedbackCount() {
		int count = 0;
		for (Edge e : feedback) {
			// Weights of zero or below count as 1: weights 3 and 0 give 4.
			count += Math.max(1, e.getWeight());
		}
		return count;
	}
}
