package layout.tree;

import y.geom.Margins;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;

/**
 * Wraps another strategy. When building a route layout it resizes the result to the union box of
 * the listed nodes plus margins. Everything else goes straight to the inner strategy.
 */
class LabelPathLayouter
  implements LayoutStrategy
{
  private LayoutStrategy inner;
  private LayoutStrategy delegate;
  private y.graph.Node edge;
  private y.graph.EdgeList2 edges;
  private y.graph.NodeMap sourceMap;
  private y.graph.NodeMap targetMap;
  private Margins insets;
  
  public LabelPathLayouter(LayoutStrategy paramLayoutStrategy, y.graph.Node paramNode, y.graph.EdgeList2 paramEdgeList2, y.graph.NodeMap paramNodeMap1, y.graph.NodeMap paramNodeMap2, Margins paramMargins)
  {
    int i = NodeAligner.guard;
    inner = paramLayoutStrategy;
    edge = paramNode;
    edges = paramEdgeList2;
    sourceMap = paramNodeMap1;
    targetMap = paramNodeMap2;
    // When wrapping another LabelPathLayouter, this takes over that one's delegate. getDelegate
    // then skips the whole chain of wrappers.
    if ((paramLayoutStrategy instanceof LabelPathLayouter)) {
      delegate = ((LabelPathLayouter)paramLayoutStrategy).getDelegate();
      if (i != 0) {
        delegate = paramLayoutStrategy;
      }
    } else {
      delegate = paramLayoutStrategy;
    }
    // Null margins are replaced by zero margins, so computeBounds can add them without a check.
    if (paramMargins == null) {
      insets = new Margins(0.0D, 0.0D, 0.0D, 0.0D);
      if (i == 0) {
        return;
      }
    }
    insets = paramMargins;
  }
  
  public LayoutStrategy getDelegate()
  {
    return delegate;
  }
  
  public void layoutNode(y.graph.Node paramNode, y.graph.DataAcceptor paramDataAcceptor)
  {
    inner.layoutNode(paramNode, paramDataAcceptor);
  }
  
  public LayoutContext2.LayoutResult createRouteLayout(y.graph.DataProvider paramDataProvider1, y.graph.DataProvider paramDataProvider2, LayoutGraph paramLayoutGraph, y.graph.Node paramNode, byte paramByte)
  {
    // The inner result is built first, then its frame is replaced by the computed box. The anchor
    // and label offset are measured against that adjusted result.
    LayoutContext2.LayoutResult localLayoutResult = inner.createRouteLayout(paramDataProvider1, paramDataProvider2, paramLayoutGraph, paramNode, paramByte);
    y.geom.Rectangle2D2 localRectangle2D2 = computeBounds(paramLayoutGraph, paramNode, localLayoutResult);
    localLayoutResult.setFrameFromDiagonal(localRectangle2D2.getX(), localRectangle2D2.getY(), localRectangle2D2.getX() + localRectangle2D2.getWidth(), localRectangle2D2.getY() + localRectangle2D2.getHeight());
    
    // Maps the stored node to the node being laid out. computeBounds reads this mapping for
    // unlabeled nodes.
    targetMap.put(edge, paramNode);
    paramLayoutGraph.setEdgeAnchor(edge, localRectangle2D2.width, localRectangle2D2.height);
    paramLayoutGraph.setLabelOffset(edge, localRectangle2D2.x - localLayoutResult.extentX(), localRectangle2D2.y - localLayoutResult.extentY());
    return localLayoutResult;
  }
  
  /**
   * Builds the union of every listed node's box except the stored node's. If no other node is
   * listed, the union stays null and the margin step throws NullPointerException.
   */
  private y.geom.Rectangle2D2 computeBounds(LayoutGraph paramLayoutGraph, y.graph.Node paramNode, LayoutContext2.LayoutResult paramLayoutResult)
  {
    int i = NodeAligner.guard;
    y.geom.Rectangle2D2 localRectangle2D2 = null;
    y.graph.NodeCursor localNodeCursor = edges.cursor();
    while (localNodeCursor.valid())
    {
      y.graph.Node localNode = localNodeCursor.current();
      if (i != 0) {
        return localRectangle2D2;
      }
      if (localNode != edge)
      {
        y.geom.Location localLocation;
        // Unlabeled nodes are placed relative to their mapped target, with the node's center x
        // passed to Location.offset. Labeled nodes use their own offset.
        if (localNode.firstLabel() == null)
        {
          localLocation = y.geom.Location.offset(computeOffset((y.graph.Node)targetMap.get(localNode), paramNode, paramLayoutGraph, paramLayoutResult), paramLayoutGraph.getNodeCenterX(localNode));
          if (i != 0) {
            localLocation = computeOffset(localNode, paramNode, paramLayoutGraph, paramLayoutResult);
          }
        }
        else
        {
          localLocation = computeOffset(localNode, paramNode, paramLayoutGraph, paramLayoutResult);
        }
        localRectangle2D2 = unionBox(localRectangle2D2, new y.geom.Rectangle2D2(localLocation, paramLayoutGraph.getNodeSize(localNode)));
      }
      localNodeCursor.next();
      if (i != 0) {
        break;
      }
    }
    // Grows the box by the margins. For example, box (10, 20, 30, 40) with left 2, top 3, right 4,
    // bottom 5 becomes (8, 17, 36, 48).
    localRectangle2D2 = new y.geom.Rectangle2D2(localRectangle2D2.getX() - insets.left, localRectangle2D2.getY() - insets.top, localRectangle2D2.getWidth() + insets.left + insets.right, localRectangle2D2.getHeight() + insets.top + insets.bottom);
    
    return localRectangle2D2;
  }
  
  /**
   * Follows first edges from the start node toward the end node and sums the shape offsets. The
   * last shape before the end adds extent minus offset instead. If both nodes are the same, the
   * result's extent is returned directly.
   */
  private y.geom.Location computeOffset(y.graph.Node paramNode1, y.graph.Node paramNode2, LayoutGraph paramLayoutGraph, LayoutContext2.LayoutResult paramLayoutResult)
  {
    int i = NodeAligner.guard;
    y.geom.Location localLocation;
    if (paramNode1 == paramNode2)
    {
      localLocation = new y.geom.Location(paramLayoutResult.extentX(), paramLayoutResult.extentY());
      if (i == 0) {
        return localLocation;
      }
    }
    double d1 = 0.0D;double d2 = 0.0D;
    y.graph.Node localNode1 = paramNode1.firstEdge().target();
    // Assumes that following first edges reaches paramNode2.
    while (localNode1 != paramNode2)
    {
      y.graph.Node localNode2 = localNode1.firstEdge().target();
      LayoutContext2.LayoutResult localLayoutResult = getNodeShape(localNode1);
      if (localNode2 == paramNode2)
      {
        d1 += localLayoutResult.extentX() - localLayoutResult.offsetX;
        d2 += localLayoutResult.extentY() - localLayoutResult.offsetY;
        if (i != 0)
        {
          d1 += localLayoutResult.offsetX;
          d2 += localLayoutResult.offsetY;
        }
      }
      else
      {
        d1 += localLayoutResult.offsetX;
        d2 += localLayoutResult.offsetY;
      }
      localNode1 = localNode2;
      if (i != 0) {
        break;
      }
    }
    NodeLayout localNodeLayout = paramLayoutGraph.getNodeLayout(paramNode1);
    localLocation = new y.geom.Location(localNodeLayout.getX() + d1, localNodeLayout.getY() + d2);
    return localLocation;
  }
  
  private LayoutContext2.LayoutResult getNodeShape(y.graph.Node paramNode)
  {
    return (LayoutContext2.LayoutResult)sourceMap.get(paramNode);
  }
  
  /**
   * When one box is null the other is returned, so two nulls give null.
   */
  private y.geom.Rectangle2D2 unionBox(y.geom.Rectangle2D2 paramRectangle2D21, y.geom.Rectangle2D2 paramRectangle2D22)
  {
    if (paramRectangle2D21 == null) {
      return paramRectangle2D22;
    }
    if (paramRectangle2D22 == null) {
      return paramRectangle2D21;
    }
    double d1 = Math.min(paramRectangle2D21.getX(), paramRectangle2D22.getX());
    double d2 = Math.max(paramRectangle2D21.getX() + paramRectangle2D21.getWidth(), paramRectangle2D22.getX() + paramRectangle2D22.getWidth());
    double d3 = Math.min(paramRectangle2D21.getY(), paramRectangle2D22.getY());
    double d4 = Math.max(paramRectangle2D21.getY() + paramRectangle2D21.getHeight(), paramRectangle2D22.getY() + paramRectangle2D22.getHeight());
    
    return new y.geom.Rectangle2D2(d1, d3, d2 - d1, d4 - d3);
  }
  
  public PlacementStep createNodeLabel(LayoutContext2 paramLayoutContext2, LayoutGraph paramLayoutGraph, y.graph.Node paramNode)
  {
    return inner.createNodeLabel(paramLayoutContext2, paramLayoutGraph, paramNode);
  }
}
