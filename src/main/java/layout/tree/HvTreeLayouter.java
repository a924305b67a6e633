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
  /**
   * Orientation values are compared with ==, so a provider under this key must return these exact
   * objects; an equal string does not match.
   */
  public static final Object ORIENTATION_KEY = "y.layout.tree.HVTreeLayouter.SUBTREE_ORIENTATION";
  public static final Object HORIZONTAL_SUBTREE_VALUE = "y.layout.tree.HVTreeLayouter.HORIZONTAL_SUBTREE";
  public static final Object VERTICAL_SUBTREE_VALUE = "y.layout.tree.HVTreeLayouter.VERTICAL_SUBTREE";
  private y.d.i extentMap;
  private ad treeStructure;
  protected bh graph;
  private double levelGap = 10.0D;
  private double nodeGap = 10.0D;
  private Comparator childComparator;
  
  public HvTreeLayouter()
  {
    y.c.q localLayoutTranslator = a3();
    if ((localLayoutTranslator instanceof y.c.c.e)) {
      ((y.c.c.e)localLayoutTranslator).aY(false);
    }
  }
  
  public void setLevelGap(double paramDouble)
  {
    levelGap = paramDouble;
  }
  
  public double getLevelGap()
  {
    return levelGap;
  }
  
  public void setNodeGap(double paramDouble)
  {
    nodeGap = paramDouble;
  }
  
  public double getNodeGap()
  {
    return nodeGap;
  }
  
  public void d(bh paramLayoutGraph)
  {
    int mode = s.Y;
    if (!an.case_(paramLayoutGraph)) {
      throw new y.d.r("Graph is not a tree");
    }
    a5.do__2(paramLayoutGraph);
    graph = paramLayoutGraph;
    y.d.a localEdgeList = an.a(paramLayoutGraph);
    treeStructure = new ad(paramLayoutGraph);
    y.d.y_2 localRoot = treeStructure.do_();
    extentMap = paramLayoutGraph.f();
    // Every extent is computed before any placement, since placement reads each child's stored
    // extent.
    calculateExtents(localRoot);
    placeChildren(localRoot);
    paramLayoutGraph.a(extentMap);
    // The loop stops only when the list is empty, so long_ must take an element off it.
    while (!localEdgeList.isEmpty())
    {
      a5.a(paramLayoutGraph.d(localEdgeList.long_()));
      if (mode != 0) {
        break;
      }
    }
  }
  
  public boolean f(bh paramLayoutGraph)
  {
    return an.case_(paramLayoutGraph);
  }
  
  /**
   * Without a provider every node is horizontal; with one, a node mapped to neither constant is
   * neither measured nor placed.
   */
  protected boolean isVerticalSubtree(y.d.y_2 paramNode)
  {
    y.d.k localDataProvider = graph.if__2(ORIENTATION_KEY);
    if (localDataProvider == null) {
      return false;
    }
    return localDataProvider.for_(paramNode) == VERTICAL_SUBTREE_VALUE;
  }
  
  protected boolean isHorizontalSubtree(y.d.y_2 paramNode)
  {
    y.d.k localDataProvider = graph.if__2(ORIENTATION_KEY);
    if (localDataProvider == null) {
      return true;
    }
    return localDataProvider.for_(paramNode) == HORIZONTAL_SUBTREE_VALUE;
  }
  
  void placeChildren(y.d.y_2 paramNode)
  {
    if (isVerticalSubtree(paramNode))
    {
      placeVerticalChildren(paramNode);
      if (s.Y == 0) {
        return;
      }
    }
    if (isHorizontalSubtree(paramNode)) {
      placeHorizontalChildren(paramNode);
    }
  }
  
  void calculateExtents(y.d.y_2 paramNode)
  {
    if (isVerticalSubtree(paramNode))
    {
      calculateVerticalExtent(paramNode);
      if (s.Y == 0) {
        return;
      }
    }
    if (isHorizontalSubtree(paramNode)) {
      calculateHorizontalExtent(paramNode);
    }
  }
  
  /**
   * Children sit side by side. Breadth adds each child's breadth plus levelGap, the last child
   * included, and depth is own depth + nodeGap + the deepest child. Own breadth 30 and depth 20,
   * children 40/10 and 50/25, gaps 10: breadth 140, depth 55.
   */
  void calculateHorizontalExtent(y.d.y_2 paramNode)
  {
    int mode = s.Y;
    Extent localExtent = new Extent();
    localExtent.breadth = graph.d(paramNode);
    localExtent.depth = graph.k(paramNode);
    // The extent is stored before its fields are final, so the updates below must reach this same
    // entry.
    extentMap.a(paramNode, localExtent);
    if (!treeStructure.a(paramNode))
    {
      double d1 = 0.0D;
      double d2 = 0.0D;
      y.d.e localNodeCursor = sortedChildren(paramNode);
      for (;;)
      {
        if (localNodeCursor.do_())
        {
          y.d.y_2 localChild = localNodeCursor.c();
          calculateExtents(localChild);
          Extent localExtent2 = (Extent)extentMap.for_(localChild);
          d1 = Math.max(d1, localExtent2.depth);
          d2 += localExtent2.breadth + levelGap;
          localNodeCursor.if_();
          if (mode != 0) {
            break;
          }
          continue;
        }
        localExtent.depth = localExtent.depth + nodeGap + d1;
        break;
      }
      localExtent.breadth += d2;
    }
  }
  
  /**
   * Children are stacked. Depth adds each child's depth plus nodeGap; breadth adds levelGap and
   * the widest child.
   */
  void calculateVerticalExtent(y.d.y_2 paramNode)
  {
    int mode = s.Y;
    Extent localExtent = new Extent();
    localExtent.breadth = graph.d(paramNode);
    localExtent.depth = graph.k(paramNode);
    extentMap.a(paramNode, localExtent);
    if (!treeStructure.a(paramNode))
    {
      double d1 = 0.0D;
      double d2 = 0.0D;
      y.d.e localNodeCursor = sortedChildren(paramNode);
      for (;;)
      {
        if (localNodeCursor.do_())
        {
          y.d.y_2 localChild = localNodeCursor.c();
          calculateExtents(localChild);
          Extent localExtent2 = (Extent)extentMap.for_(localChild);
          d1 = Math.max(d1, localExtent2.breadth);
          d2 += localExtent2.depth + nodeGap;
          localNodeCursor.if_();
          if (mode != 0) {
            break;
          }
          continue;
        }
        localExtent.breadth = localExtent.breadth + levelGap + d1;
        break;
      }
      localExtent.depth += d2;
    }
  }
  
  /**
   * Placement walks paramNode.byte_() and applies no comparator itself.
   */
  protected y.d.e sortedChildren(y.d.y_2 paramNode)
  {
    if (childComparator != null) {
      paramNode.a(childComparator);
    }
    return paramNode.for_();
  }
  
  public Comparator getChildComparator()
  {
    return childComparator;
  }
  
  public void setChildComparator(Comparator paramComparator)
  {
    childComparator = paramComparator;
  }
  
  void placeVerticalChildren(y.d.y_2 paramNode)
  {
    int mode = s.Y;
    Extent localExtent = (Extent)extentMap.for_(paramNode);
    // Children start one gap past the node on both axes, and only the depth coordinate advances.
    // With graph.h and graph.void__2 at 0, graph.d 30, graph.k 20 and gaps 10, the first child
    // goes to (40, 30); a child of depth 25 moves the next one to 65.
    double d1 = graph.void__2(paramNode) + graph.k(paramNode) + nodeGap;
    double d2 = graph.h(paramNode) + graph.d(paramNode) + levelGap;
    y.d.z localEdgeCursor = paramNode.byte_();
    while (localEdgeCursor.do_())
    {
      y.d.h localEdge = localEdgeCursor.f();
      y.d.y_2 localChild = localEdge.h();
      Extent localExtent2 = (Extent)extentMap.for_(localChild);
      graph.if__10(localChild, d2, d1);
      d1 += localExtent2.depth + nodeGap;
      // The child is positioned first because its own children are placed from its new
      // coordinates.
      placeChildren(localChild);
      y.c.p localEdgeLayout = graph.d(localEdge);
      localEdgeLayout.a();
      localEdgeLayout.a(graph.f(paramNode), graph.b(localChild));
      localEdgeCursor.if_();
      if (mode != 0) {
        break;
      }
    }
  }
  
  void placeHorizontalChildren(y.d.y_2 paramNode)
  {
    int mode = s.Y;
    Extent localExtent = (Extent)extentMap.for_(paramNode);
    double d1 = graph.void__2(paramNode) + graph.k(paramNode) + nodeGap;
    double d2 = graph.h(paramNode) + graph.d(paramNode) + levelGap;
    y.d.z localEdgeCursor = paramNode.byte_();
    while (localEdgeCursor.do_())
    {
      y.d.h localEdge = localEdgeCursor.f();
      y.d.y_2 localChild = localEdge.h();
      Extent localExtent2 = (Extent)extentMap.for_(localChild);
      graph.if__10(localChild, d2, d1);
      d2 += localExtent2.breadth + levelGap;
      placeChildren(localChild);
      y.c.p localEdgeLayout = graph.d(localEdge);
      localEdgeLayout.a();
      localEdgeLayout.a(graph.f(localChild), graph.b(paramNode));
      localEdgeCursor.if_();
      if (mode != 0) {
        break;
      }
    }
  }
  
  static class Extent
  {
    double depth;
    double breadth;
    double leftOffset;
    double rightOffset;
  }
}
