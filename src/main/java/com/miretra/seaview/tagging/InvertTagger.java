package com.miretra.seaview.tagging;

import com.miretra.foundation.graph.GraphIterator;
import com.miretra.foundation.xb.Attributes;

/**
 * InvertTagger. Inverts the enabled state of everything in the current model,
 * so that everything except what is currently tagged gets tagged.
 * 
 */
public class InvertTagger extends Tagger {

	@Override
	protected final void tagAll(TagSet systemObjects) {
		for (GraphIterator it = systemObjects.context.getCurrentModel().graph.edges(); it.hasNext();) {
			Attributes e = it.next().attributes;
			e.setEnabled(!e.isEnabled());
		}
		// Set even when the graph has no edges, so applyTags always reports a change here.
		changed = true;
	}

}
