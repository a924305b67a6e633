/*
 * Walks every node and then every edge of the current model's graph, and passes each to the
 * tagging calls inherited from Tagger.
 */
package com.miretra.seaview.tagging.operations;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.seaview.tagging.Tagger;

/**
 * Sets the tag of every item and dependency of the current model to one state: false clears all
 * tags, true tags everything.
 */
public class ClearTagger extends Tagger {

	public ClearTagger(boolean mark) {
		// The active state given here is the single state applied to every object.
		setActive(mark);
	}

	@Override
	protected void tagAll(TagSet systemObjects) {
		// The current model is read at tagging time, not when the tagger is created.
		CollabGraph graph = systemObjects.context.getCurrentModel().graph;
		for (NodeIterator it = graph.nodeIterator(); it.hasNext();) {
			tagEdge(it.next());
		}
		for (EdgeIterator it = graph.getEdges(); it.hasNext();) {
			tagObject(it.next());
		}
	}
}
