/*
 * Wraps another LayoutStrategy, passing node layout and label creation straight through while
 * reworking the route layout result. createRouteLayout first lets the inner strategy build its
 * result. computeBounds then measures every node in the shared list except the one held in edge,
 * placing each through computeOffset, which walks first-edge chains and sums per-node shapes read
 * from sourceMap. The union of those boxes, widened by the insets, becomes the result's frame and
 * sets the edge node's anchor size and label offset. targetMap is written here, mapping edge to
 * the node just laid out, and read for listed nodes that have no label.
 */
package layout.tree;

import y.geom.Margins;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;

class LabelPathLayouter
  implements LayoutStrategy
{
  /**
   * The strategy every call is forwarded to; unlike delegate, it may itself be another
   * LabelPathLayouter.
   */
  private LayoutStrategy inner;
  private LayoutStrategy delegate;
  /**
   * Node left out of the bounds union, given the anchor size and label offset, and used as the key
   * written into targetMap.
   */
  private y.graph.Node edge;
  private y.graph.EdgeList2 edges;
  /**
   * Maps nodes to their LayoutContext2.LayoutResult shapes, read through getNodeShape during chain
   * walks.
   */
  private y.graph.NodeMap sourceMap;
  /**
   * Maps a node to the node laid out for it; filled in createRouteLayout and consulted for
   * unlabeled nodes in computeBounds.
   */
  private y.graph.NodeMap targetMap;
  private Margins insets;
  
  public LabelPathLayouter(LayoutStrategy strategy, y.graph.Node node, y.graph.EdgeList2 nodes, y.graph.NodeMap shapes, y.graph.NodeMap targets, Margins margins)
  {
    int i = NodeAligner.guard;
    inner = strategy;
    edge = node;
    edges = nodes;
    sourceMap = shapes;
    targetMap = targets;
    // Wrapping another LabelPathLayouter adopts its delegate rather than the wrapper itself, so
    // getDelegate reaches past a chain of these wrappers to the first strategy that is not one.
    if ((strategy instanceof LabelPathLayouter)) {
      delegate = ((LabelPathLayouter)strategy).getDelegate();
      if (i != 0) {
        delegate = strategy;
      }
    } else {
      delegate = strategy;
    }
    // A null margins argument gives zero padding on every side, so computeBounds can read insets
    // without a check.
    if (margins == null) {
      insets = new Margins(0.0D, 0.0D, 0.0D, 0.0D);
      if (i == 0) {
        return;
      }
    }
    insets = margins;
  }
  
  public LayoutStrategy getDelegate()
  {
    return delegate;
  }
  
  public void layoutNode(y.graph.Node node, y.graph.DataAcceptor sides)
  {
    inner.layoutNode(node, sides);
  }
  
  public LayoutContext2.LayoutResult createRouteLayout(y.graph.DataProvider topMapper, y.graph.DataProvider bottomMapper, LayoutGraph graph, y.graph.Node node, byte side)
  {
    // The inner result is built first because computeOffset reads its extent for the node being
    // laid out.
    LayoutContext2.LayoutResult result = inner.createRouteLayout(topMapper, bottomMapper, graph, node, side);
    y.geom.Rectangle2D2 bounds = computeBounds(graph, node, result);
    // Converts the padded box from origin plus size to two corners, e.g. x 8, y 17, width 36,
    // height 48 gives corners (8,17) and (44,65).
    result.setFrameFromDiagonal(bounds.getX(), bounds.getY(), bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight());
    
    // Stored so that computeBounds can look up, for an unlabeled listed node, the node recorded
    // for it.
    targetMap.put(edge, node);
    graph.setEdgeAnchor(edge, bounds.width, bounds.height);
    // The label offset is the box origin relative to the result's extent; box origin (8,17) with
    // extent (10,10) gives (-2,7).
    graph.setLabelOffset(edge, bounds.x - result.extentX(), bounds.y - result.extentY());
    return result;
  }
  
  private y.geom.Rectangle2D2 computeBounds(LayoutGraph graph, y.graph.Node node, LayoutContext2.LayoutResult result)
  {
    int i = NodeAligner.guard;
    y.geom.Rectangle2D2 bounds = null;
    y.graph.NodeCursor cursor = edges.cursor();
    while (cursor.valid())
    {
      y.graph.Node listedNode = cursor.current();
      if (i != 0) {
        return bounds;
      }
      if (listedNode != edge)
      {
        y.geom.Location location;
        // Nodes without a label are placed from the node targetMap records for them, with that
        // location passed to Location.offset together with the listed node's center X; labeled
        // nodes are placed from their own chain.
        if (listedNode.firstLabel() == null)
        {
          location = y.geom.Location.offset(computeOffset((y.graph.Node)targetMap.get(listedNode), node, graph, result), graph.getNodeCenterX(listedNode));
          if (i != 0) {
            location = computeOffset(listedNode, node, graph, result);
          }
        }
        else
        {
          location = computeOffset(listedNode, node, graph, result);
        }
        bounds = unionBox(bounds, new y.geom.Rectangle2D2(location, graph.getNodeSize(listedNode)));
      }
      cursor.next();
      if (i != 0) {
        break;
      }
    }
    // Pads the union by the insets, e.g. union (10,20,30,40) with left 2, top 3, right 4, bottom 5
    // becomes (8,17,36,48). At least one listed node other than edge is needed, since bounds is
    // otherwise still null here.
    bounds = new y.geom.Rectangle2D2(bounds.getX() - insets.left, bounds.getY() - insets.top, bounds.getWidth() + insets.left + insets.right, bounds.getHeight() + insets.top + insets.bottom);
    
    return bounds;
  }
  
  private y.geom.Location computeOffset(y.graph.Node start, y.graph.Node end, LayoutGraph graph, LayoutContext2.LayoutResult result)
  {
    int i = NodeAligner.guard;
    y.geom.Location location;
    // The node being laid out sits at the inner result's extent, so no chain walk is needed for
    // it.
    if (start == end)
    {
      location = new y.geom.Location(result.extentX(), result.extentY());
      if (i == 0) {
        return location;
      }
    }
    // Accumulates the shift from start's layout position along first outgoing edges; if start's
    // first edge already targets end, the loop is skipped and start's own position is returned.
    double dx = 0.0D;double dy = 0.0D;
    y.graph.Node current = start.firstEdge().target();
    // Assumes that following first edges reaches end.
    while (current != end)
    {
      y.graph.Node next = current.firstEdge().target();
      LayoutContext2.LayoutResult shape = getNodeShape(current);
      // Intermediate nodes add their offset, and the node just before end adds extent minus
      // offset; for start→a→b→end with offsetX(a)=3, extentX(b)=10 and offsetX(b)=4, dx becomes 3
      // + 6 = 9.
      if (next == end)
      {
        dx += shape.extentX() - shape.offsetX;
        dy += shape.extentY() - shape.offsetY;
        if (i != 0)
        {
          dx += shape.offsetX;
          dy += shape.offsetY;
        }
      }
      else
      {
        dx += shape.offsetX;
        dy += shape.offsetY;
      }
      current = next;
      if (i != 0) {
        break;
      }
    }
    NodeLayout startLayout = graph.getNodeLayout(start);
    location = new y.geom.Location(startLayout.getX() + dx, startLayout.getY() + dy);
    return location;
  }
  
  private LayoutContext2.LayoutResult getNodeShape(y.graph.Node node)
  {
    return (LayoutContext2.LayoutResult)sourceMap.get(node);
  }
  
  private y.geom.Rectangle2D2 unionBox(y.geom.Rectangle2D2 first, y.geom.Rectangle2D2 second)
  {
    // A null box acts as the empty start of the union, so the first listed node's box passes
    // through unchanged.
    if (first == null) {
      return second;
    }
    if (second == null) {
      return first;
    }
    // E.g. (0,0,10,5) and (8,2,4,10) span x 0..12 and y 0..12, giving (0,0,12,12).
    double minX = Math.min(first.getX(), second.getX());
    double maxX = Math.max(first.getX() + first.getWidth(), second.getX() + second.getWidth());
    double minY = Math.min(first.getY(), second.getY());
    double maxY = Math.max(first.getY() + first.getHeight(), second.getY() + second.getHeight());
    
    return new y.geom.Rectangle2D2(minX, minY, maxX - minX, maxY - minY);
  }
  
  public PlacementStep createNodeLabel(LayoutContext2 context, LayoutGraph graph, y.graph.Node node)
  {
    return inner.createNodeLabel(context, graph, node);
  }
}
