/*
 * Factory holder that cannot be instantiated; it gives the default feedback edge finder, a
 * feedback arc finder over a new cycle finder.
 */
package com.miretra.foundation.graph.layout;

import com.miretra.foundation.graph.FeedbackEdgeFinder;
import com.miretra.foundation.graph.cycle.CycleFinder;
import com.miretra.foundation.graph.layering.FeedbackArcFinder;

/**
 * The rank orders layered graphs are built with.
 */
public final class RankOrders {

	private RankOrders() {
	}

	/** The standard ordering: ranks built after breaking cycles at their lightest edges. */
	public static FeedbackEdgeFinder getDefault() {
		// A new finder each call, so callers share no state.
		return new FeedbackArcFinder(new CycleFinder());
	}
}
