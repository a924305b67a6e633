/*
 * Wraps one view context and maps graph nodes and edges onto the nodes of that view. It also
 * builds rolled-up graphs of the view through a RollupBuilder. prepare fires a change on the root
 * and sets a flag that isPrepared reports; the lookups here do not check that flag.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewRoot;

/**
 * Resolves graph nodes and edges to the nodes of a (restructured) view.
 */
public class DefaultKeys {

	/** The view the keys resolve in. */
	public final HiViewContext structure;

	/** The root of the view. */
	public final HiViewObject rootNode;

	/** The definition of the view (its dependency style among others). */
	public final ViewRoot schema;

	private boolean prepared;

	public DefaultKeys(HiViewContext structure) {
		this.structure = structure;
		// The root and the definition are read once, here; if the context's fields later point
		// elsewhere, these fields keep the old values.
		this.rootNode = structure.root;
		this.schema = structure.viewRoot;
	}

	/** Whether the view is built and can resolve keys. */
	public boolean isReady() {
		return structure.isLoaded();
	}

	/** Brings the collaboration graphs of the view up to date before keys are resolved. */
	public void prepare() {
		rootNode.fireChanged();
		prepared = true;
	}

	/** Prepares the view for a graph built by the slicer. */
	public void prepare(RollupBuilder slicer) {
		// The slicer is not used here; this call does the same as prepare().
		prepare();
	}

	public boolean isPrepared() {
		return prepared;
	}

	public HiViewObject getRoot() {
		return rootNode;
	}

	/** The graph of the view rolled up by the slicer, keeping the aggregated edges when rollup is set. */
	public Graph buildGraph(RollupBuilder slicer, boolean rollup) {
		// The rollup mode set on the slicer stays set after this call returns.
		slicer.setRollup(rollup);
		return slicer.buildGraph(rootNode);
	}

	/** Same as {@link #buildGraph(RollupBuilder, boolean)}. */
	public Graph slice(RollupBuilder slicer, boolean rollup) {
		return buildGraph(slicer, rollup);
	}

	/** The view node for a graph node, or null. */
	public ViewNode findNode(NodeKey key) {
		return structure.find(key);
	}

	/** The view node for a graph node; a node of a rolled-up graph stands for its view node. */
	public ViewNode getViewNode(NodeKey key) {
		// A GraphNode key goes to findViewNode(GraphNode), which first tries the node's payload as
		// a ViewNode; any other key goes to the view's own find.
		return key instanceof GraphNode ? findViewNode((GraphNode) key) : findNode(key);
	}

	public ViewNode findViewNode(NodeKey key) {
		return findNode(key);
	}

	/** The view node for a graph node (a node of a rolled-up graph stands for its view node). */
	public ViewNode findViewNode(GraphNode node) {
		if (node.data instanceof ViewNode) {
			return (ViewNode) node.data;
		}
		// When the payload is not a view node, a node that is also a NodeKey is looked up by key.
		return node instanceof NodeKey ? findNode((NodeKey) node) : null;
	}

	/** The edge of this view's model graph between the same ends as the edge, or null. */
	public Edge findEdge(Edge edge) {
		// Matches both ends by key in this view's model graph, so an edge from another graph can
		// still be mapped. The result is null if the graph, either end, or the edge between them
		// is missing.
		if (structure.graph == null) {
			return null;
		}
		NodeKey from = structure.graph.findNode(edge.from.getKey());
		NodeKey to = structure.graph.findNode(edge.to.getKey());
		return from != null && to != null ? from.getEdgeTo(to) : null;
	}
}
