/*
 * A static factory for the default node filter of a tree.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.hiView.views.ExternalNodeFilter;

/**
 * Makes the node filters of view trees.
 */
public final class FilterFactory {

	private FilterFactory() {
	}

	/** The default node filter of a tree: it leaves out external and unresolved entities. */
	public static NodeFilter createDefault() {
		// Makes a new ExternalNodeFilter on each call.
		return new ExternalNodeFilter();
	}
}
