/*
 * Flips one flag on every edge of the current model, ignoring the tag set's own objects, and then
 * marks the run as changed.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.seaview.tagging.Tagger;

/**
 * Inverts the tag of every dependency of the current model, so that the untagged dependencies
 * become the tagged ones (the items are inverted by the invert tagger).
 */
public class InvertEdgesTagger extends Tagger {

	/** The edge flag that marks a tagged dependency (the one {@link Tagger} sets). */
	private static final int TAGGED = 268435456;

	@Override
	protected void tagAll(TagSet systemObjects) {
		for (EdgeIterator it = systemObjects.context.getCurrentModel().graph.getEdges(); it.hasNext();) {
			Edge edge = it.next();
			// Reads and writes the flag directly rather than through the tagging calls, so each
			// edge's state is reversed whatever the active mark is.
			edge.setFlag(TAGGED, !edge.hasFlag(TAGGED));
		}
		// Set even when the graph has no edges, as the invert tagger does.
		flagChanged = true;
	}
}
