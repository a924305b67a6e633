/*
 * Builds a dependency graph around one model element the first time it is asked for one. The
 * element is the center node, and buildEdges walks its outgoing dependencies and then its incoming
 * ones, each up to depth levels. The graph is cached until clearCache drops it, so the next
 * getGraph rebuilds it from the current model.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.collab.GraphProvider;
import com.miretra.foundation.collab.Partitioner;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.AppFactory;

public class ClassHierarchy implements GraphProvider {

  /**
   the class for which we are building the hierarchy
   */
  protected final HiViewObject element;

  /**
   Filter that contains dependency properies
   */
  protected final DependencyFilter filter;

  /**
   * Built lazily by getGraph; null until then and again after clearCache.
   */
  protected CollabGraph graph;

  /**
   Maximum depth of the hierarchy built in each direction
   */

  public int depth;

  //======================================================================
  // Construction
  //======================================================================

  /**
   Creates a node to be treated as the center of the inheritance view
   */

  public ClassHierarchy(DependencyFilter filter, HiViewObject element, int depth) {
    this.element = element;

    this.filter = filter;
    this.depth = depth;
  }


  @Override
  public CollabGraph getGraph() {
    // Outgoing dependencies are walked first, so a node reachable both ways is expanded in the
    // forward pass and only linked in the backward pass.
    if (graph == null) {
      graph = new CollabGraph();
      NodeKey root = this.graph.addCenterNode(element);
      buildEdges(root, element, true, depth);
      buildEdges(root, element, false, depth);
    }
    return graph;
  }

  /**
   * Depth-first walk from focus, whose graph node is root, in one direction. With depth 2, the
   * center's neighbours are added with remain 2 and their neighbours with remain 1, and the walk
   * stops at 0. Going forward the edge runs from root to the neighbour; going back it runs from
   * the neighbour to root.
   */
  private void buildEdges(NodeKey root, HiViewObject focus, boolean fwd, int remain) {

    // Only entities carry dependencies; anything else ends the branch.
    if (!focus.isEntity() || remain <= 0) return;

    EntityNode sn = (EntityNode) focus;

    EdgeIterator it = sn.getDependencies().edges(fwd ? Edge.OUT : Edge.IN);

    while (it.hasNext()) {
      Edge edge = it.next();

      boolean edgeAnalysed = false;
      if (edge.getWeight() == 0)
        edgeAnalysed = true;

      if (!isRelevantEdge(edge))
        continue;

      HiViewObject endNode = focus.getHiView().findByKey(edge.getEndKey(fwd ? (byte) 1 : (byte) 0));
      if (null == endNode) continue; // not a partition-relevant node

      // The dependency count between the pair in this direction is added to the graph edge's
      // weight, so repeated links between the same pair accumulate.
      int count = new com.miretra.foundation.deps.DependencyCounter(focus, endNode).direction(fwd ? (byte) 0 : (byte) 1).count();

      // add target edge
      boolean revisit = true;
      // A node already in the graph, from either pass, is linked but not expanded again, which
      // also ends the walk on cycles.
      NodeKey key = this.graph.findNode(endNode.getKey());
      if (null == key) {
        key = this.graph.addNode(endNode);
        revisit = false;
      }

      Edge newEdge;
      if (fwd)
        newEdge = root.connectTo(key);
      else
        newEdge = key.connectTo(root);
      newEdge.setWeight(newEdge.getWeight() + count);

      com.miretra.foundation.dependency.EdgeMerger.merge(edge, newEdge, true);

      if (!revisit)
        buildEdges(key, endNode, fwd, remain - 1);

    } // while
  }

  protected boolean isRelevantEdge(Edge edge) {
    return filter.accepts(edge, 1)
        || filter.accepts(edge, 2);
  }


  /**
   Returns the model unit for which this graph was created
   */

  @Override
  public HiViewObject getTarget() {
    return element;
  }

  @Override
  public int getSizeEstimate() {
    // -1 gives no estimate; the presentation task then lets the size check pass, builds the graph
    // and checks its real node count.
    return -1;
  }

  @Override
  public String toString() {
    return MSModule.formatForDisplay(element.getName(false), AppFactory.getInstance().getSettings().getNameFormat());
  }

  @Override
  public boolean equals(Object ob) {
    // Elements are compared by identity, so two hierarchies are equal only for the same object at
    // the same depth.
    if ((ob != null) && (ob instanceof ClassHierarchy))
      return (element == ((ClassHierarchy) ob).element)
          && (depth == ((ClassHierarchy) ob).depth);
    return false;
  }

  @Override
  public void clearCache() {
    graph = null;
  }

  /**
   @see com.miretra.foundation.collab.GraphProvider#getPartitioner()
   */
  @Override
  public Partitioner getPartitioner() {
    return null;
  }

  @Override
  public java.lang.String getUnavailableMessage() {
    return "Select a class to view its hierarchy";
  }

  /**
   @see com.miretra.foundation.collab.GraphProvider#isAvailable()
   */
  @Override
  public boolean isAvailable() {
    // Available only for an entity with at least one dependency the filter accepts.
    return element.isEntity() && filter.acceptsAny(((EntityNode) element).getDependencies());
  }

}
