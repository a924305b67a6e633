/*
 * Collects the edges between two sides as LinkProxy objects and updates their weight total on each
 * addition, so getWeight needs no loop. Subclasses add through addLink or addProxy and then call
 * complete; unlike PairBase, any addition after that always throws. The detail flag is only stored
 * here.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dependencies between two sides of a view (two nodes, or a node and anything): the graph
 * edges between the entities below each side, each kept as a {@link LinkProxy}. A detail
 * relationship keeps every edge; subclasses say what the sides are.
 */
public abstract class Relationship {

	private final boolean detail;
	private final List<LinkProxy> proxies = new ArrayList<LinkProxy>();
	private boolean complete;
	private int weight;

	protected Relationship(boolean detail) {
		this.detail = detail;
	}

	public boolean isDetail() {
		return detail;
	}

	/** The nodes on one side (0 or 1). */
	public abstract Node[] getEnds(byte end);

	/** A name for one side. */
	public abstract String endName(byte end);

	/** Records an edge found from a node on side 0 to one on side 1 (or back, in direction 1). */
	protected void addLink(Edge link, Node from, Node to, byte direction) {
		addProxy(new LinkProxy(link, from, to, direction));
	}

	protected void addProxy(LinkProxy proxy) {
		if (complete) {
			throw new IllegalStateException("Relationship already complete");
		}
		proxies.add(proxy);
		// The total is never recomputed, so it keeps each proxy's weight as read when the proxy
		// was added.
		weight += proxy.getWeight();
	}

	/** Ends the gathering of edges. */
	protected void complete() {
		complete = true;
	}

	public boolean isComplete() {
		return complete;
	}

	public List<LinkProxy> getProxies() {
		return Collections.unmodifiableList(proxies);
	}

	/** The number of edges. */
	public int getCount() {
		// The number of proxies, not their weight; toString shows this number, where PairBase's
		// toString shows its weight sum.
		return proxies.size();
	}

	/** The sum of the weights of the edges (each at least 1). */
	public int getWeight() {
		return weight;
	}

	@Override
	public String toString() {
		return endName((byte) 0) + " -> " + endName((byte) 1) + " (" + getCount() + ")";
	}
}
