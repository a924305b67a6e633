/*
 * Lists the edges leaving a node and builds per-edge data through subclass hooks. layoutNode walks
 * the node's outgoing edges and hands each target, with the byte type that getEdgeType picks for
 * it, to the DataAcceptor. createRouteLayout first stores the two data providers and the graph,
 * then delegates to createEdgeData. getSourceData and getTargetData read those stored providers,
 * so subclasses may call them only after createRouteLayout has run.
 */
package layout.tree;

import graph.DataAcceptor;
import graph.DataProvider;
import graph.Edge;
import graph.Node;
import layout.sequence.LayoutGraph;

/**
 * Base class for objects that compute the data for all edges
 * originating at a certain node.
 */
public abstract class EdgeRouter implements LayoutStrategy, Cloneable {

  protected LayoutGraph graph;

  public TreeVisitor createNodeLabel(PortContext pc, LayoutGraph graph, Node n) {
    return null;
  }

  private DataProvider nodeMap, portMap;

  /**
   * Reads nodeMap, which is assigned only in createRouteLayout, so it must not be called before
   * that method.
   */
  protected PortContext.PortData getSourceData(Node n) {
    return (PortContext.PortData) nodeMap.get(n);
  }

  protected PortContext.PortData getTargetData(Node n) {
    return (PortContext.PortData) portMap.get(n);
  }
  
  public void layoutNode(Node n, DataAcceptor da) {
    // The graph is held only while the edges are walked; the finally block clears it even when
    // accept throws, so no stale graph is kept between calls.
    graph = (LayoutGraph) n.getGraph();
    try {
      for (Edge e=n.getFirstOutEdge();e!=null;e=e.getNextOutEdge()) {
        Node tgt = e.getTarget();
        da.accept(tgt, getEdgeType(tgt));
      }
    } finally {
      graph = null;
    }
  }      

  protected abstract byte getEdgeType(Node n);

  protected abstract PortContext.PortData createEdgeData(Node n, byte type);

  public PortContext.PortData createRouteLayout(DataProvider portMap, DataProvider nodeMap, 
      LayoutGraph graph, Node n, byte type) {
    this.nodeMap = nodeMap;
    this.portMap = portMap;
    this.graph = graph;
    return createEdgeData(n, type);
  }

  public Object clone() {
    try {
      // Object.clone makes a shallow copy, so a clone shares the graph and both providers with the
      // original.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e.toString());
    }
  }
}
