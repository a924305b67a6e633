/*
 * Lets a language's edge-kind model serve as DependencyRules. The defaults ignore and exclude
 * nothing, treat edges as directed, and answer type, label and weight questions through typeOf,
 * typeNameOf and getWeight when the edge is an Edge. Collapsing follows isVirtual and
 * hasVirtualDescendant, so implementors supply only the abstract queries.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * Names and weighs the kinds of dependency (edge types) of a language, and says how graph nodes
 * are shown. As dependency rules it counts every edge, directed, by these kinds.
 */
public interface RelationKindModel extends DependencyRules {

	boolean isCounted(Edge edge, int type);

	String typeName(int type);

	int typeOf(Edge edge);

	String typeNameOf(Edge edge);

	int getWeight(Edge edge);

	boolean isHidden(NodeKey key);

	boolean isOpen(NodeKey key);

	boolean isFixed(NodeKey key);

	boolean includeEdgesInJson();

	/** The most edges written to JSON, -1 for no limit. */
	int getEdgeLimit();

	boolean isVirtual(Node node);

	boolean hasVirtualDescendant(Node node);

	@Override
	default boolean isIgnored(com.miretra.foundation.graph.GraphEdge edge, int type) {
		return false;
	}

	@Override
	default boolean excludesSource(com.miretra.foundation.graph.GraphNode node) {
		return false;
	}

	@Override
	default boolean excludesNode(com.miretra.foundation.graph.GraphNode node) {
		return false;
	}

	@Override
	default boolean excludesTarget(com.miretra.foundation.graph.GraphNode node) {
		return false;
	}

	@Override
	default int getEdgeType(com.miretra.foundation.graph.GraphEdge edge) {
		// Any other GraphEdge gets getDefaultType, which is -1 unless overridden, so its label is
		// typeName(-1) and implementations must accept that value.
		return edge instanceof Edge ? typeOf((Edge) edge) : getDefaultType();
	}

	@Override
	default String getTypeName(int type) {
		return typeName(type);
	}

	@Override
	default String getEdgeLabel(com.miretra.foundation.graph.GraphEdge edge) {
		return edge instanceof Edge ? typeNameOf((Edge) edge) : typeName(getDefaultType());
	}

	@Override
	default int getEdgeWeight(com.miretra.foundation.graph.GraphEdge edge) {
		// Edges that are not Edge instances weigh 1.
		return edge instanceof Edge ? getWeight((Edge) edge) : 1;
	}

	@Override
	default boolean isDirected() {
		return true;
	}

	@Override
	default int getDefaultType() {
		return -1;
	}

	/** A virtual node (a grouping of others) can be collapsed. */
	@Override
	default boolean isCollapsible(HiNode node) {
		// Nodes that are not Node instances are never collapsible and never report a collapsible
		// child.
		return node instanceof Node && isVirtual((Node) node);
	}

	@Override
	default boolean hasCollapsibleChild(HiNode node) {
		return node instanceof Node && hasVirtualDescendant((Node) node);
	}
}
