package com.miretra.foundation.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * Iterates over a snapshot of the links of a graph, so links may be detached or added while
 * iterating. {@link EdgeIterator} is the form the graphs hand out.
 */
public class GraphIterator {

	private final Link[] links;
	private int next;

	public GraphIterator(Collection<? extends Link> links) {
		this.links = new ArrayList<Link>(links).toArray(new Link[0]);
	}

	public boolean hasNext() {
		return next < links.length;
	}

	public Link next() {
		if (next >= links.length) {
			throw new NoSuchElementException();
		}
		return links[next++];
	}
}
