package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;

import java.util.List;

/**
 * Abstract class implementing basic logic for building aggregated graphs.
 * 
 */
public abstract class AbstractGraphBuilder implements RollupBuilder {

  /**
   * Inner class that identifies a rolled-up HiNode for any given HiNode. The
   * rolled-up node is computed using the matches() method of the enclosing
   * builder.
   */
  private class HiNodeMapping {

    /**
     * The node's graphNode supplies the outgoing edges scanned in visit().
     */
    HiNodeMapping(HiNode hNode, ViewNode top) {
      hiNode = hNode;

      node = hiNode.graphNode;

      rollupNode = findRollupNode(hiNode, top);
    }

    HiNodeMapping(GraphNode node, ViewNode top) {
      this.node = node;
      hiNode = (HiNode) top.getView().findHiNode(node);
      // A target absent from the view gets no HiNode and no rollup node, so visit() drops any edge
      // pointing to it.
      rollupNode = hiNode == null ? null : findRollupNode(hiNode, top);
    }

    /**
     * Is the HiNode its own rolled-up node?
     * 
     * @return true if the HiNode and its rolled-up node are the same
     */
    boolean isUnrolled() {
      // Identity check: true only when the node itself matched, so no ancestor had to stand in for
      // it.
      return hiNode == rollupNode;
    }

    /**
     * Recursive method to determine whether a supplied node or any of its
     * ancestors (to a maximum depth of top) match the matcher.
     */
    private ViewNode findRollupNode(ViewNode vNode, ViewNode top) {
      // Nodes outside top never roll up. The null result makes visit() skip edges from or to them.
      if (!vNode.isDescendantOf(top))
        return null;

      if (matches(vNode, top)) {
        return vNode;
      } else if (vNode.isRoot()) {
        return null;
      } else {
        return findRollupNode(vNode.getParent(), top);
      }
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Node:         ");
      buf.append(node);
      buf.append("\n");
      buf.append("HiNode:       ");
      buf.append(hiNode);
      buf.append("\n");
      buf.append("HiNodeRollup: ");
      buf.append(rollupNode);

      return buf.toString();
    }

    final GraphNode node;
    final HiNode hiNode;
    final ViewNode rollupNode;
  }

  /**
   * Does the supplied node match? A node matches if it 'rolls up' to the top
   * level node.
   * 
   * @param node
   *          the node to check
   * @param top
   *          the node to roll up to
   * @return true if the node matches
   */
  protected abstract boolean matches(ViewNode node, ViewNode top);

  /**
   * Build an aggregated graph by starting at the supplied node and scanning all
   * its children for HiEdges. The targets are then 'rolled up' according to the
   * node-matching method, causing edge aggregation.
   * 
   * <p>
   * The edge types are used to determine the aggregated type.
   * 
   * <p>
   * The weight is bumped for each edge added to the aggregated graph.
   * 
   * @return the aggregated graph
   */
  public final Graph buildGraph(ViewNode level1) {
    Graph gr = createGraph();
    visit(level1, level1, gr);
    return gr;
  }

  protected Graph createGraph() {
    // visit() casts edges to AggregateEdge whenever rollup is set, so an override must return an
    // AggregatingGraph in that case.
    return rollup ? new AggregatingGraph() : new Graph();
  }

  /**
   * A Graph subclass that generates aggregated edges.
   */
  static public class AggregatingGraph extends Graph {
    protected Edge createEdge(GraphNode head, GraphNode tail) {
      return new AggregateEdge(head, tail);
    }
  }

  private void visit(ViewNode vNode, ViewNode level1, Graph gr) {
    // Matching nodes are added even without edges, so isolated children still appear in the graph.
    if (matches(vNode, level1)) {
      gr.addNode(vNode);
    }

    // Secondary nodes have their own edges scanned only when descend() is true.
    if (vNode.isHiNode()
        && (descend() || (!descend() && !vNode.isSecondary()))) {

      HiNodeMapping hNode = new HiNodeMapping((HiNode) vNode, level1);

      if (hNode.rollupNode != null) {
        EdgeIterator out = hNode.node.edges(Edge.OUT);
        while (out.hasNext()) {
          Edge e = out.next();

          // Edges that the view already has as a HiEdge are skipped.
          if (vNode.getView().findHiEdge(e) != null)
            continue;

          int edgeWeight = e.getWeight();

          // A zero weight counts as 1, so every source edge raises the aggregate. Weights 0 and 3
          // rolling into the same pair add 1 + 3 = 4.
          if (edgeWeight == 0)
            edgeWeight = 1;

          HiNodeMapping tNode = new HiNodeMapping(e.target, level1);

          // Edges whose ends roll up to the same node are dropped, so the result has no
          // self-loops.
          if (tNode.rollupNode != null && hNode.rollupNode != tNode.rollupNode) {
            Edge ge = gr.addNode(hNode.rollupNode).addEdgeTo(gr.addNode(tNode.rollupNode));

            // The weight is added to whatever the edge already carries, not assigned.
            ge.setWeight(ge.getWeight() + edgeWeight);

            // check its unrolled
            boolean unrolled = hNode.isUnrolled() && tNode.isUnrolled();
            // merge metadata into the new edge
            EdgeMerger.merge(e, ge, unrolled);

            // take the source edge's type if unset
            if (ge.getType() == -1) {
              ge.setType(e.getType());
            }

            // aggregate edge
            if (rollup) {
              ((AggregateEdge) ge).aggregate(e, unrolled);
            }

          }

        }
      }
    }

    // iterate through children of this node, looking for other nodes to
    // recurse into.

    ChildIterator ci = vNode.childIterator();
    while (ci.hasNext()) {
      visit(ci.next(), level1, gr);
    }

    // Secondary children are recursed into only when descend() is true.
    if (descend() && vNode.getSecondaryChildren() != null) {
      @SuppressWarnings("unchecked")
      List<ViewNode> dependencies = vNode.getSecondaryChildren();
      for (ViewNode node : dependencies) {
        visit(node, level1, gr);
      }
    }

  }

  private boolean rollup;

  public void setRollup(boolean b) {
    rollup = b;
  }

  public boolean getRollup() {
    return rollup;
  }

  protected boolean descend() {
    return true;
  }

  public int hashCode() {
    return getClass().hashCode();
  }

  /**
   * Equality depends only on the class. Two builders with different rollup settings are still
   * equal.
   */
  public boolean equals(Object obj) {
    return obj == null ? false : getClass() == obj.getClass();

  }
}
