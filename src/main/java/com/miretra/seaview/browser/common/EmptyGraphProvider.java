/*
 * A null-object GraphProvider: it reports itself unavailable and answers every query with nothing,
 * which is an empty graph, no target, no partitioner and a size of zero.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * The target of a graph window that has nothing to show: the window shows an empty message in
 * place of a graph. There is one instance, which the window recognises by identity.
 */
public final class EmptyGraphProvider implements GraphProvider {

	/**
	 * Created eagerly, and the private constructor keeps it the only instance, so comparing with
	 * == is enough to recognise it.
	 */
	private static final EmptyGraphProvider INSTANCE = new EmptyGraphProvider();

	private EmptyGraphProvider() {
	}

	public static GraphProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getUnavailableMessage() {
		return "";
	}

	/** A graph with no nodes. */
	@Override
	public CollabGraph getGraph() {
		// A new graph on every call, so a caller that adds to it does not change what the next
		// caller gets.
		return new CollabGraph();
	}

	/** Nothing is kept, so there is nothing to clear. */
	@Override
	public void clearCache() {
	}

	/** There is no item: the graph is built around nothing. */
	@Override
	public HiViewObject getTarget() {
		// Callers of this provider must cope with a null target.
		return null;
	}

	@Override
	public int getSizeEstimate() {
		return 0;
	}

	/** An empty graph has nothing to partition. */
	@Override
	public Partitioner getPartitioner() {
		// Callers must also cope with a null partitioner.
		return null;
	}

	@Override
	public String toString() {
		return "";
	}
}
