/*
 * Callbacks a view consults while turning graph edges and nodes into its own links. They tell
 * which edges, sources, targets and nodes to skip, and how to type, name, label and weigh an edge.
 * They also tell whether edges are directed and which nodes can collapse.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphNode;

/**
 * The rules by which a view reads the edges of a graph: which count, their types, labels and weights.
 */
public interface DependencyRules {

	/** Whether an edge of the given type is left out. */
	boolean isIgnored(GraphEdge edge, int type);

	boolean excludesSource(GraphNode node);

	boolean excludesNode(GraphNode node);

	boolean excludesTarget(GraphNode node);

	int getEdgeType(GraphEdge edge);

	String getTypeName(int type);

	String getEdgeLabel(GraphEdge edge);

	int getEdgeWeight(GraphEdge edge);

	boolean isDirected();

	int getDefaultType();

	boolean isCollapsible(HiNode node);

	boolean hasCollapsibleChild(HiNode node);
}
