/*
 * Base of feedback edge finders that keeps the cycle finder they work from, making a default one
 * when none is given.
 */
package com.miretra.foundation.graph.layering;

import com.miretra.foundation.graph.FeedbackEdgeFinder;
import com.miretra.foundation.graph.cycle.CycleFinder;

/**
 * Base of the feedback edge finders that work from the cycles a {@link CycleFinder} reports.
 */
public abstract class CycleBasedFinder implements FeedbackEdgeFinder {

	protected final CycleFinder cycleFinder;

	protected CycleBasedFinder(CycleFinder cycleFinder) {
		// A null argument means a new default CycleFinder, so subclasses never see null.
		this.cycleFinder = cycleFinder != null ? cycleFinder : new CycleFinder();
	}
}
