package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Edge;

/**
 * Represents a pair of nodes connected by an edge
 */
public class EndpointPair {

  private final Edge edge;
  private final ViewNode[] ends = new ViewNode[2];

  public EndpointPair(ViewNode node, Edge edge) {

    this.edge = edge;

    // the first end is the node itself, the second is the
    // edge target as looked up by the node's owner
    ends[0] = node;
    // The target is resolved once, when the pair is built. node and its owner must be non-null.
    ends[1] = node.getOwner().lookup(edge.target);

  }

  public ViewNode endAt(byte end) {

    // end must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
    return ends[end];

  }

  public Edge getEdge() {
    return edge;
  }

}
