package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of links (see {@link GraphIterator}).
 */
public class LinkIterator extends GraphIterator {

	public LinkIterator(Collection<? extends Link> links) {
		super(links);
	}
}
