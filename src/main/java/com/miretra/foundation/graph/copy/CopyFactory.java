/*
 * Factory that makes the copied nodes and edges of a graph copy, plus a new copy for each original
 * graph.
 */
package com.miretra.foundation.graph.copy;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * Makes the nodes, edges and nested graphs of a {@link GraphCopy}.
 */
public interface CopyFactory {

	CopiedNode createNode(GraphCopy parent, NodeKey origin);

	CopiedEdge createEdge(CopiedNode from, CopiedNode to, Edge originalEdge);

	GraphCopy createGraph(CollabGraph original);
}
