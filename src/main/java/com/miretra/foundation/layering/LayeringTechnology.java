package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.ModelNode;

/**
 * A technology whose models are layered by name patterns: it writes the exclude pattern that
 * leaves a node out of the model.
 */
public interface LayeringTechnology {

	/** The exclude pattern that matches the given node, or null when the node has none. */
	String getExcludesPatternFor(ModelNode node);
}
