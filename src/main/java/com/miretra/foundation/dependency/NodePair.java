package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;

public class NodePair {

  protected final ViewNode[] ends = new ViewNode[2];

  public NodePair(ViewNode from, ViewNode to) {

    if (from == null || to == null)
      throw new IllegalArgumentException("Null node");

    if (from.getView() != to.getView())
      throw new IllegalArgumentException("Nodes do not belong to the same view");

    // The ends must be distinct nodes of the same view.
    if (from == to)
      throw new IllegalArgumentException("From and to node the same");

    this.ends[0] = from;
    this.ends[1] = to;
  }

  public final ViewNode getEnd(byte pos) {
    // pos must be 0 or 1, otherwise the array access throws.
    return ends[pos];
  }

  public final ViewNode getEndByDirection(byte dir) {
    return ends[Edge.endIndex(dir)];
  }

  public String toString() {
    return new StringBuffer().append(ends[0]).append(" / ").append(ends[1]).toString();
  }

  public boolean equals(Object o) {
    if (o == null || !(o instanceof NodePair))
      return false;

    NodePair ep = (NodePair) o;
    // Identity comparison that depends on order: (a, b) does not equal (b, a). hashCode weights
    // ends[0] by 2 to match this.
    return ends[0] == ep.ends[0] && ends[1] == ep.ends[1];
  }

  public int hashCode() {
    return ends[0].hashCode() * 2 + ends[1].hashCode();
  }

  /**
   * Finds the closest common ancestor of the two ends and, below it, the
   * nodes on the paths towards each end.
   * <p>
   * In a 'normal' cycle with nodes descending from a common ancestor, the
   * result can be the same as the original node pair.
   * 
   * @return the pair of nodes below the common ancestor, or null if both
   *         resolve to the same node
   */
  public NodePair difference() {
    ViewNode ancestor = ends[0].getCommonAncestor(ends[1]);

    ViewNode child0 = ancestor.getChildOnPathTo(ends[0]);

    ViewNode child1 = ancestor.getChildOnPathTo(ends[1]);

    // Both ends lie under the same child of the ancestor, so there is no pair to return.
    return (child0 == child1) ? null : new NodePair(child0, child1);
  }
}
