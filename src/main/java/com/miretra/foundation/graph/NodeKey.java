/*
 * Graph node for collaboration graphs that keeps its payload under several typed views, cast once
 * at construction. It finds nested graphs, moves its edges to another node, gives a qualified name
 * and orders nodes by name. Every instance made bumps a shared counter.
 */
package com.miretra.foundation.graph;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A node of a {@link CollabGraph} as the graph algorithms see it. Its element is the model node it
 * stands for (null when the payload is not a model node); the payload is also reachable as
 * content and object.
 */
public class NodeKey extends GraphNode implements Comparable {

	/** Count of nodes made, shown in the memory statistics. */
	public static final com.miretra.util.Counter instanceCounter = new com.miretra.util.Counter();

	/** The model node this key stands for, or null. */
	public final HiViewObject element;
	public final Object content;
	public final Object object;

	/** The payload as a model item and as a referent (a model node is both), or null. */
	public final com.miretra.util.model.ModelItem item;
	public final com.miretra.util.base.Referent referent;

	/** Attributes attached to the node by taggers. */
	public Object attributes;

	public NodeKey(CollabGraph graph, Object data) {
		super(graph, data);
		// Each typed view is the payload cast when it has that type and null otherwise, so callers
		// test for null instead of using instanceof.
		this.element = data instanceof HiViewObject ? (HiViewObject) data : null;
		this.content = this.object = data;
		this.item = data instanceof com.miretra.util.model.ModelItem ? (com.miretra.util.model.ModelItem) data : null;
		this.referent = data instanceof com.miretra.util.base.Referent ? (com.miretra.util.base.Referent) data : null;
		// Counted in the constructor, so every subclass instance is counted too.
		instanceCounter.increment();
	}

	/** The graph nested in this node's model node, or null. */
	public CollabGraph getNestedGraph() {
		// A node that holds its own subgraph wins over any graph of its model node.
		if (this instanceof SubgraphHolder) {
			return ((SubgraphHolder) this).getSubgraph();
		}
		// hasGraph is checked first so that a model node without a graph yields null.
		return element != null && element.hasGraph(false) ? element.getGraph(false) : null;
	}

	public EdgeIterator edges(byte dir) {
		// Both byte overloads widen the direction and pass it on to the int form.
		return edges((int) dir);
	}

	public EdgeIterator getEdges(byte dir) {
		return edges((int) dir);
	}

	/** Moves the edges of this node to the other one and removes this node. */
	public void transferTo(NodeKey other, Object unused) {
		// Edges are moved before removal, because removing the node also removes its edges.
		moveEdgesTo(other);
		remove();
	}

	@Override
	public String getFqName() {
		// Falls back to the plain name when the payload is not a model node.
		return element != null ? element.getQualifiedName(true) : getName();
	}

	public boolean isPackage() {
		// A package here is a model container that is not itself an entity; without a model node
		// the answer is false.
		return element != null && element.isContainer() && !element.isEntity();
	}

	/** Orders nodes by name. */
	@Override
	public int compareTo(Object other) {
		// Two nodes with equal names compare as 0, and any argument that is not a NodeKey throws
		// ClassCastException.
		return getName().compareTo(((NodeKey) other).getName());
	}
}
