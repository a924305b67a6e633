/*
 * The interface a collaboration view uses to get a graph around a target item. The caller checks
 * isAvailable and isValidTarget, shows the matching message when either is false, and otherwise
 * calls getGraph. clearCache lets the next getGraph build the graph again.
 */
package com.miretra.foundation.collab;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Gives a collaboration graph to show, built around a target item.
 */
public interface GraphProvider {

	/**
	 * Whether a graph can be given; when not, {@link #getUnavailableMessage()} says why.
	 */
	boolean isAvailable();

	/**
	 * The text to show when isAvailable is false; getInvalidTargetMessage falls back to it by
	 * default.
	 */
	String getUnavailableMessage();

	/**
	 * The graph; it may be built on the first call and kept until {@link #clearCache()}.
	 */
	CollabGraph getGraph();

	void clearCache();

	/**
	 * The item the graph is built around.
	 */
	HiViewObject getTarget();

	/**
	 * About how many nodes the graph will have, before it is built.
	 */
	int getSizeEstimate();

	/**
	 * The partitioner the graph is best shown with, or null.
	 */
	Partitioner getPartitioner();

	/** Whether the target is an item of the kind the graph is built around (a method for a call graph, say). */
	default boolean isValidTarget() {
		// By default every target is valid.
		return true;
	}

	/** What to show in place of the graph when the target is not valid. */
	default String getInvalidTargetMessage() {
		// By default the same text as for an unavailable graph.
		return getUnavailableMessage();
	}
}
