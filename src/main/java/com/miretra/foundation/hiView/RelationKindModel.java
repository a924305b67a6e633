package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * Names and weighs the kinds of dependency (edge types) of a language, and says how graph nodes
 * are shown.
 */
public interface RelationKindModel {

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
}
