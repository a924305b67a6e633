/*
 * Adapts one model node to the graph provider interface. Availability, size and graph all come
 * from the node's children, and equality is by node identity, so two diagrams of one node count as
 * one target.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * The composition of a node: its children and the dependencies between them, as the node's child
 * graph gives them.
 */
public class CompositionDiagram implements GraphProvider {

	private final HiViewObject node;

	public CompositionDiagram(HiViewObject node) {
		this.node = node;
	}

	/** A node without children has no composition to show. */
	@Override
	public boolean isAvailable() {
		return node.getChildCount() > 0;
	}

	@Override
	public String getUnavailableMessage() {
		return node.getName() + " has no contents";
	}

	@Override
	public CollabGraph getGraph() {
		// The flag true is passed on to the node as it is; the graph the node keeps is dropped
		// only through clearCache.
		return node.getChildGraph(true);
	}

	/** The child graph is kept by the node: it is built again when next asked for. */
	@Override
	public void clearCache() {
		node.invalidateGraph();
	}

	@Override
	public HiViewObject getTarget() {
		return node;
	}

	@Override
	public int getSizeEstimate() {
		// The estimate counts children only, so 12 children give 12 however many dependencies join
		// them.
		return node.getChildCount();
	}

	/** The children are shown as they are, without a partitioning of their own. */
	@Override
	public Partitioner getPartitioner() {
		return null;
	}

	/** Two diagrams of the same node are the same target. */
	@Override
	public boolean equals(Object o) {
		return o instanceof CompositionDiagram && ((CompositionDiagram) o).node == node;
	}

	@Override
	public int hashCode() {
		// The node's identity hash matches equals, which compares nodes with ==, so an equals
		// method on the node type has no effect on either.
		return System.identityHashCode(node);
	}

	@Override
	public String toString() {
		return node.getName();
	}
}
