package layout.tree;

import layout.sequence.bh;

/**
 * Finds and stores the source node of a graph.
 */
class SourceFinder {
  bh graph;

  y.d.y_2 sourceNode;

  public SourceFinder(bh graph) {
    this.graph = graph;
    // Scans once; getSource rescans only while no source has been found.
    findSource();
  }

  /**
   * Returns the node connected with input edge.
   * 
   * @param node the node.
   * @return null if node is source.
   */
  public y.d.y_2 getOppositeNode(y.d.y_2 node) {
    y.d.h in = getInEdge(node);
    return in == null ? null : in.j();
  }

  /**
   * Returns a nodes in-edge.
   * 
   * @param node node.
   * @return the corresponding inedge, <code>null</code> if source node.
   */
  public y.d.h getInEdge(y.d.y_2 node) {
    return node.long_().f();
  }

  public boolean isSource(y.d.y_2 node) {
    return sourceNode == node;
  }

  public y.d.y_2 getSource() {
    if (sourceNode == null) {
      findSource();
    }
    return sourceNode;
  }

  /**
   * Returns the depth of the path beginning from the root.
   * 
   * @return depth, or -1 if no nodes available.
   */
  public int getDepth() {
    // Unlike getSource, this does not rescan, so -1 means no source was found so far.
    if (sourceNode == null) {
      return -1;
    }
    return computeDepth(sourceNode);
  }

  private int computeDepth(y.d.y_2 node) {
    int depth = 0;
    // Recursive, and a leaf counts 1. The successors must be acyclic, or the recursion never ends.
    for (y.d.e succs = node.for_(); succs.do_(); succs.if_()) {
      depth = Math.max(depth, computeDepth(succs.c()));
    }
    return depth + 1;
  }
  
  public boolean isLeaf(y.d.y_2 n) {
    return n.do_() == 0;
  }

  /**
   * Scans for the first node having no predecessor. If there are more than one,
   * of them we take the first.
   */
  private void findSource() {
    for (y.d.e nc = graph.b(); nc.do_(); nc.if_()) {
      // Takes the first qualifying node in the graph's iteration order; any others are ignored.
      if (nc.c().b() == 0) {
        sourceNode = nc.c();
        break;
      }
    }
  }
}
