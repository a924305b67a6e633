/*
 * Factory holder that cannot be instantiated; it gives the standard feedback edge finder, a
 * feedback arc finder over a new cycle finder.
 */
package com.miretra.foundation.graph.layout;

import com.miretra.foundation.graph.FeedbackEdgeFinder;
import com.miretra.foundation.graph.cycle.CycleFinder;
import com.miretra.foundation.graph.layering.FeedbackArcFinder;

/**
 * The rank orderings layered graphs are built with.
 */
public final class RankOrdering {

	private RankOrdering() {
	}

	/** The standard ordering: ranks built after breaking cycles at their lightest edges. */
	public static FeedbackEdgeFinder standard() {
		// A new finder each call, so callers share no state.
		return new FeedbackArcFinder(new CycleFinder());
	}
}
