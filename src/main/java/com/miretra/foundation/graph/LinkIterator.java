/*
 * Walks a copied collection of links, typed by the link class the caller asks for.
 */
package com.miretra.foundation.graph;

import java.util.Collection;

/**
 * Iterates over a snapshot of links (see {@link GraphIterator}).
 */
public class LinkIterator<T extends Link> extends GraphIterator<T> {

	public LinkIterator(Collection<? extends T> links) {
		super(links);
	}

	/** Declared again so that the raw type hands out its bound rather than a plain link. */
	@Override
	public T next() {
		return super.next();
	}
}
