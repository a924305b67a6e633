/*
 * Lays out a tree in two recursive passes over the state that d sets up. calculateExtents walks
 * bottom-up and stores an Extent per node in extentMap. placeChildren then walks top-down,
 * positioning each child from its parent's position and those stored extents, so the extents must
 * exist before placement. The data provider under ORIENTATION_KEY chooses, per node, whether its
 * children sit side by side along breadth or are stacked along depth. In both arrangements
 * levelGap is the spacing along breadth and nodeGap the spacing along depth.
 */
package layout.tree;

import java.util.Comparator;

import layout.sequence.a5;
import layout.sequence.bf;
import layout.sequence.bh;
import layout.tree.ad;
import layout.tree.s;
import app.graph.an;

public class HvTreeLayouter
  extends bf
{
  public static final Object ORIENTATION_KEY = "y.layout.tree.HVTreeLayouter.SUBTREE_ORIENTATION";
  public static final Object HORIZONTAL_SUBTREE_VALUE = "y.layout.tree.HVTreeLayouter.HORIZONTAL_SUBTREE";
  public static final Object VERTICAL_SUBTREE_VALUE = "y.layout.tree.HVTreeLayouter.VERTICAL_SUBTREE";
  private y.d.i extentMap;
  private ad treeStructure;
  protected bh graph;
  private double levelGap = 10.0D;
  private double nodeGap = 10.0D;
  private Comparator childComparator;
  
  /**
   * Calls aY(false) on the a3() translator only when it is a y.c.c.e; other translators are left
   * as they are.
   */
  public HvTreeLayouter()
  {
    y.c.q translator = a3();
    if ((translator instanceof y.c.c.e)) {
      ((y.c.c.e)translator).aY(false);
    }
  }
  
  public void setLevelGap(double gap)
  {
    levelGap = gap;
  }
  
  public double getLevelGap()
  {
    return levelGap;
  }
  
  public void setNodeGap(double gap)
  {
    nodeGap = gap;
  }
  
  public double getNodeGap()
  {
    return nodeGap;
  }
  
  public void d(bh layoutGraph)
  {
    int mode = s.Y;
    // Graphs that an.case_ rejects fail with y.d.r before a5.do__2 runs or any field is set.
    if (!an.case_(layoutGraph)) {
      throw new y.d.r("Graph is not a tree");
    }
    a5.do__2(layoutGraph);
    graph = layoutGraph;
    // treeEdges is taken before placement; afterwards each edge obtained through long_() goes to
    // a5.a, and with mode 0 the loop stops only once treeEdges is empty.
    y.d.a treeEdges = an.a(layoutGraph);
    treeStructure = new ad(layoutGraph);
    // The root from ad.do_() seeds both passes; extentMap is obtained from the graph via f() and
    // passed back through layoutGraph.a after placement.
    y.d.y_2 root = treeStructure.do_();
    extentMap = layoutGraph.f();
    calculateExtents(root);
    placeChildren(root);
    layoutGraph.a(extentMap);
    while (!treeEdges.isEmpty())
    {
      a5.a(layoutGraph.d(treeEdges.long_()));
      if (mode != 0) {
        break;
      }
    }
  }
  
  public boolean f(bh layoutGraph)
  {
    return an.case_(layoutGraph);
  }
  
  protected boolean isVerticalSubtree(y.d.y_2 node)
  {
    // Matching uses ==, so only the VERTICAL_SUBTREE_VALUE object itself counts; with no provider
    // no node is vertical.
    y.d.k provider = graph.if__2(ORIENTATION_KEY);
    if (provider == null) {
      return false;
    }
    return provider.for_(node) == VERTICAL_SUBTREE_VALUE;
  }
  
  protected boolean isHorizontalSubtree(y.d.y_2 node)
  {
    // With no provider every node is horizontal, so side by side is the default; with a provider,
    // a node mapped to neither constant passes neither check.
    y.d.k provider = graph.if__2(ORIENTATION_KEY);
    if (provider == null) {
      return true;
    }
    return provider.for_(node) == HORIZONTAL_SUBTREE_VALUE;
  }
  
  void placeChildren(y.d.y_2 node)
  {
    // With mode 0 a vertical node returns here; otherwise control goes on to the horizontal check.
    if (isVerticalSubtree(node))
    {
      placeVerticalChildren(node);
      if (s.Y == 0) {
        return;
      }
    }
    if (isHorizontalSubtree(node)) {
      placeHorizontalChildren(node);
    }
  }
  
  void calculateExtents(y.d.y_2 node)
  {
    // The dispatch matches placeChildren, so both passes give a node the same arrangement.
    if (isVerticalSubtree(node))
    {
      calculateVerticalExtent(node);
      if (s.Y == 0) {
        return;
      }
    }
    if (isHorizontalSubtree(node)) {
      calculateHorizontalExtent(node);
    }
  }
  
  /**
   * Breadth is the node's graph.d plus each child's breadth and levelGap, and depth is graph.k
   * plus nodeGap plus the deepest child. With own d 30 and k 20, children of breadth and depth
   * 40/20 and 60/50, and both gaps 10, breadth is 30 + 50 + 70 = 150 and depth is 20 + 10 + 50 =
   * 80.
   */
  void calculateHorizontalExtent(y.d.y_2 node)
  {
    int mode = s.Y;
    Extent extent = new Extent();
    extent.breadth = graph.d(node);
    extent.depth = graph.k(node);
    extentMap.a(node, extent);
    // Nodes for which treeStructure.a holds keep only their own size.
    if (!treeStructure.a(node))
    {
      double maxDepth = 0.0D;
      double breadthSum = 0.0D;
      y.d.e children = sortedChildren(node);
      for (;;)
      {
        if (children.do_())
        {
          y.d.y_2 child = children.c();
          calculateExtents(child);
          Extent childExtent = (Extent)extentMap.for_(child);
          maxDepth = Math.max(maxDepth, childExtent.depth);
          breadthSum += childExtent.breadth + levelGap;
          children.if_();
          if (mode != 0) {
            break;
          }
          continue;
        }
        extent.depth = extent.depth + nodeGap + maxDepth;
        break;
      }
      extent.breadth += breadthSum;
    }
  }
  
  /**
   * The roles are swapped: the same inputs give breadth 30 + 10 + 60 = 100 and depth 20 + (20 +
   * 10) + (50 + 10) = 110.
   */
  void calculateVerticalExtent(y.d.y_2 node)
  {
    int mode = s.Y;
    Extent extent = new Extent();
    extent.breadth = graph.d(node);
    extent.depth = graph.k(node);
    extentMap.a(node, extent);
    if (!treeStructure.a(node))
    {
      double maxBreadth = 0.0D;
      double depthSum = 0.0D;
      y.d.e children = sortedChildren(node);
      for (;;)
      {
        if (children.do_())
        {
          y.d.y_2 child = children.c();
          calculateExtents(child);
          Extent childExtent = (Extent)extentMap.for_(child);
          maxBreadth = Math.max(maxBreadth, childExtent.breadth);
          depthSum += childExtent.depth + nodeGap;
          children.if_();
          if (mode != 0) {
            break;
          }
          continue;
        }
        extent.breadth = extent.breadth + levelGap + maxBreadth;
        break;
      }
      extent.depth += depthSum;
    }
  }
  
  /**
   * Placement walks node.byte_() and applies no comparator itself.
   */
  protected y.d.e sortedChildren(y.d.y_2 node)
  {
    // A null comparator leaves the node.for_() order as it is; otherwise node.a is called with the
    // comparator before for_() is returned.
    if (childComparator != null) {
      node.a(childComparator);
    }
    return node.for_();
  }
  
  public Comparator getChildComparator()
  {
    return childComparator;
  }
  
  public void setChildComparator(Comparator comparator)
  {
    childComparator = comparator;
  }
  
  void placeVerticalChildren(y.d.y_2 node)
  {
    int mode = s.Y;
    Extent extent = (Extent)extentMap.for_(node);
    // The first child sits at the parent's graph.void__2 plus graph.k plus nodeGap along depth,
    // and at graph.h plus graph.d plus levelGap along breadth; each later child moves down by the
    // previous child's extent depth plus nodeGap.
    double depth = graph.void__2(node) + graph.k(node) + nodeGap;
    double breadth = graph.h(node) + graph.d(node) + levelGap;
    y.d.z outEdges = node.byte_();
    while (outEdges.do_())
    {
      y.d.h edge = outEdges.f();
      y.d.y_2 child = edge.h();
      Extent childExtent = (Extent)extentMap.for_(child);
      // The child is positioned before recursing, because its own children are placed from its
      // graph.void__2 and graph.h values.
      graph.if__10(child, breadth, depth);
      depth += childExtent.depth + nodeGap;
      placeChildren(child);
      y.c.p edgeLayout = graph.d(edge);
      // edgeLayout.a() runs before the two-argument call, which takes graph.f of the parent and
      // graph.b of the child.
      edgeLayout.a();
      edgeLayout.a(graph.f(node), graph.b(child));
      outEdges.if_();
      if (mode != 0) {
        break;
      }
    }
  }
  
  void placeHorizontalChildren(y.d.y_2 node)
  {
    int mode = s.Y;
    Extent extent = (Extent)extentMap.for_(node);
    double depth = graph.void__2(node) + graph.k(node) + nodeGap;
    double breadth = graph.h(node) + graph.d(node) + levelGap;
    y.d.z outEdges = node.byte_();
    while (outEdges.do_())
    {
      y.d.h edge = outEdges.f();
      y.d.y_2 child = edge.h();
      Extent childExtent = (Extent)extentMap.for_(child);
      graph.if__10(child, breadth, depth);
      // Children advance along breadth instead, each shifting the next by its extent breadth plus
      // levelGap; the edge call takes graph.f of the child and graph.b of the parent, the reverse
      // of the vertical order.
      breadth += childExtent.breadth + levelGap;
      placeChildren(child);
      y.c.p edgeLayout = graph.d(edge);
      edgeLayout.a();
      edgeLayout.a(graph.f(child), graph.b(node));
      outEdges.if_();
      if (mode != 0) {
        break;
      }
    }
  }
  
  /**
   * Holds a node's subtree size along depth and breadth, written by the calculate methods and read
   * during placement.
   */
  static class Extent
  {
    double depth;
    double breadth;
    double leftOffset;
    double rightOffset;
  }
}
