/*
 * Routes a chosen subset of a layout graph's edges orthogonally after the wrapped core layouter
 * has run. doLayout first delegates to doLayoutCore, then takes unroutable edges out through a
 * GraphCleaner. It picks edges by mode: all of them, those flagged by the source-key provider, or
 * those touching a node flagged by the target-key provider. One static NodeDataProvider, shared by
 * every instance, is configured from this instance's settings, and its stage is attached to a
 * RoutingContext for the run. buildRouteMap wraps each edge that has a route in a CandidatePath,
 * and mergeBends groups segments meeting at the same bend point; a Polyliner routes the selected
 * edges before the stage is detached and the helpers are cleaned up.
 */
package y.layout.router.polyline;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.geometry.Location;
import y.geometry.Rectangle;
import y.graph.ChainList;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.Graph;
import y.layout.AbstractLayouter;
import layout.sequence.CleanupStage;
import layout.sequence.CoreLayouter;
import layout.sequence.LayoutGraph;
import layout.grouping.ReachabilityChecker;
import y.util.GraphCleaner;

public class OrthogonalEdgeRouter extends AbstractLayouter
{
  /**
   * These are the only values setMode accepts; matchesMode compares against the same literals 0, 2
   * and 4 rather than these names.
   */
  public static final byte MODE_ALL = 0;
  public static final byte MODE_SOURCE_KEY = 2;
  public static final byte MODE_TARGET_KEY = 4;
  /**
   * Created once for the class and shared by every OrthogonalEdgeRouter. doLayout overwrites its
   * distance, keys and mode on each run, so the provider carries whatever settings the last
   * doLayout wrote.
   */
  private static final NodeDataProvider router = createRouter();
  /**
   * Tolerance for treating coordinates as equal; mergeBends and its comparator use the same value
   * written as a literal.
   */
  private static final double EPSILON = 1.0E-006D;
  private Object sourceKey = CoreLayouter.DEFAULT_SOURCE_KEY;
  private Object targetKey = CoreLayouter.DEFAULT_TARGET_KEY;
  private byte mode;
  /**
   * distance is handed to the shared router, ratio becomes the Polyliner's segment spacing, and
   * length becomes its short-edge length.
   */
  private double distance = 10.0D;
  private double ratio = 0.5D;
  private double length = 50.0D;

  public OrthogonalEdgeRouter(CoreLayouter coreLayouter)
  {
    super(coreLayouter);
  }

  public OrthogonalEdgeRouter()
  {
  }

  private static NodeDataProvider createRouter() {
    NodeDataProvider provider = new NodeDataProvider()
    {
      private EdgeRouterStage stage;

      // Wraps the callback in an ObstacleBounds stage and registers a NodeBoundsPlacer and then a
      // NodeSelectionPainter as its listeners.
      protected EdgeRouterStage createStage(RoutingCallback callback)
      {
        OrthogonalEdgeRouter.ObstacleBounds bounds = new OrthogonalEdgeRouter.ObstacleBounds(callback);
        bounds.addListener(new NodeBoundsPlacer());
        bounds.addListener(new NodeSelectionPainter());
        return bounds;
      }

      // Creates the stage lazily once and then always returns the same object, so the attach and
      // detach calls in doLayout act on one stage. The superclass factory is tried first; a stage
      // built around a new PlacementStep is used only when that factory yields null.
      public EdgeRouterStage createStage()
      {
        if (this.stage == null) {
          this.stage = super.createStage();
        }
        if (this.stage == null) {
          this.stage = createStage(new PlacementStep());
        }
        return this.stage;
      }
    };
    // The provider starts in mode 2; doLayout replaces this with getMode() before each run, unless
    // the interrupt flag cuts the edge loop short.
    provider.setMode((byte)2);
    return provider;
  }

  public Object getTargetKey()
  {
    return this.targetKey;
  }

  /**
   * Null keys are rejected, so matchesMode always has a key to pass to getDataProvider; the target
   * key is only consulted in mode 4 and the source key only in mode 2.
   */
  public void setTargetKey(Object targetKey)
  {
    if (targetKey == null) {
      throw new IllegalArgumentException("null");
    }
    this.targetKey = targetKey;
  }

  public Object getSourceKey()
  {
    return this.sourceKey;
  }

  public void setSourceKey(Object sourceKey)
  {
    if (sourceKey == null) {
      throw new IllegalArgumentException("null");
    }
    this.sourceKey = sourceKey;
  }

  /**
   * Only 0, 2 and 4 are stored. For any other value, such as 1, the field keeps its old value and
   * an IllegalArgumentException naming the argument is thrown. A valid value returns normally only
   * while PenaltyCalculator.interruptFlag is 0; otherwise it is stored and then the same exception
   * follows.
   */
  public void setMode(byte mode)
  {
    switch (mode)
    {
    case 0:
    case 2:
    case 4:
      this.mode = mode;
      if (PenaltyCalculator.interruptFlag == 0)
        return;
      break;
    default:
      break;
    }

    throw new IllegalArgumentException(new StringBuffer().append("Argument '").append(mode).append("' not allowed.").toString());
  }

  public byte getMode()
  {
    return this.mode;
  }

  public double getDistance()
  {
    return this.distance;
  }

  public void setDistance(double distance)
  {
    if (distance < 0.0D) {
      throw new IllegalArgumentException("The distance must not be less than 0!");
    }
    this.distance = distance;
  }

  public double getRatio()
  {
    return this.ratio;
  }

  /**
   * The range is closed, so 0.5 is accepted and 0.51 throws; the value becomes the Polyliner's
   * segment spacing.
   */
  public void setRatio(double ratio)
  {
    if ((ratio < 0.0D) || (ratio > 0.5D)) {
      throw new IllegalArgumentException("The ratio must be between 0 and 0.5!");
    }
    this.ratio = ratio;
  }

  public double getLength()
  {
    return this.length;
  }

  public void setLength(double length)
  {
    if (length < 0.0D) {
      throw new IllegalArgumentException("The length must not be less than 0!");
    }
    this.length = length;
  }

  public boolean canLayout(LayoutGraph graph)
  {
    return canLayoutCore(graph);
  }

  /**
   * The core layout runs first. The shared router is configured before its stage is attached to
   * the context, and the route map and Polyliner run while the stage is attached. Detaching,
   * CleanupStage, disposing the ReachabilityChecker and the cleaner's pending elements follow in
   * that order.
   */
  public void doLayout(LayoutGraph graph)
  {
    // The flag is read once. If it is nonzero and the graph has edges, the loop leaves at the
    // first edge, so the router's distance, keys and mode keep their previous values.
    int i = PenaltyCalculator.interruptFlag;
    doLayoutCore(graph);
    EdgeList selected = new EdgeList();
    GraphCleaner cleaner = new GraphCleaner(graph);
    EdgeCursor edges = graph.edgeCursor();
    // Each edge is either handed to the cleaner, added to selected, or skipped. Once the cursor
    // runs past the last edge, the router is configured and the loop ends.
    while (true)
    {
      if (edges.valid())
      {
        Edge edge = edges.currentEdge();
        if (i != 0) {
          break;
        }
        // Edges that cannot be routed are taken out of the graph for the duration of the layout.
        if (!NodeDataProvider.isRoutable(edge, graph))
        {
          cleaner.removeEdge(edge);
        }
        else if (matchesMode(edge, graph)) {
          selected.add(edge);
        }
        edges.next();
        if (i == 0)
          continue;
      }
      router.setDistance(getDistance());
      router.setSourceKey(getSourceKey());
      router.setTargetKey(getTargetKey());
      router.setMode(getMode());
      break;
    }
    // Built after unroutable edges were taken out, and disposed only after CleanupStage has run.
    ReachabilityChecker hierarchy = new ReachabilityChecker(graph);
    RoutingContext context = new RoutingContext(graph, hierarchy, router);
    router.createStage().attach(context);
    // Passed to the Polyliner together with the selected edges, after bend points have been merged
    // into groups.
    ItemCache routeMap = buildRouteMap(graph, context);
    Polyliner polyliner = new Polyliner();
    polyliner.setSegmentSpacing(getRatio());
    polyliner.setShortEdgeLength(getLength());
    polyliner.route(selected, routeMap, context);
    router.createStage().detach();
    new CleanupStage().apply(graph);
    hierarchy.dispose();
    cleaner.removePendingElements();
  }

  /**
   * In mode 2 the provider is queried with the edge itself. In mode 4 it is queried with both end
   * nodes, and either one being true selects the edge; for example, with only the target node
   * flagged, the edge is routed. A missing provider selects nothing, and any other mode returns
   * false.
   */
  private boolean matchesMode(Edge edge, Graph graph) {
    if (getMode() == 0)
      return true;
    if (getMode() == 2)
    {
      DataProvider sourceProvider = graph.getDataProvider(getSourceKey());
      return (sourceProvider != null) && (sourceProvider.getBool(edge));
    }
    if (getMode() == 4)
    {
      DataProvider targetProvider = graph.getDataProvider(getTargetKey());
      return (targetProvider != null) && ((targetProvider.getBool(edge.source())) || (targetProvider.getBool(edge.target())));
    }

    return false;
  }

  /**
   * Only edges for which NodeDataProvider.hasRoute holds get a CandidatePath. mergeBends runs
   * after every path exists because it looks up each edge's path. With a nonzero interrupt flag
   * the method returns at the first edge without merging.
   */
  private ItemCache buildRouteMap(LayoutGraph graph, RoutingContext context) {
    int i = PenaltyCalculator.interruptFlag;
    ItemCache routeMap = new ItemCache(context);
    EdgeCursor edges = graph.edgeCursor();
    while (edges.valid())
    {
      Edge edge = (Edge)edges.current();
      if (i != 0)
        return routeMap;
      if (NodeDataProvider.hasRoute(edge, graph))
      {
        routeMap.mapRealizer(edge, new CandidatePath(edge, context));
      }
      edges.next();
      if (i != 0) {
        break;
      }
    }
    mergeBends(graph, routeMap);
    return routeMap;
  }

  // Segments that share a bend point, exactly or within EPSILON, are collected into one CandidateGroup.
  private void mergeBends(LayoutGraph graph, ItemCache routeMap)
  {
    int i = PenaltyCalculator.interruptFlag;
    // First pass: each point is mapped to the first segment recorded at it, keyed through the
    // Location's equals and hashCode. A later segment at an equal point joins that first segment's
    // group.
    HashMap segmentAt = new HashMap();
    EdgeCursor edges = graph.edgeCursor();
    while (edges.valid())
    {
      CandidatePath path = routeMap.getRealizerForNode(edges.currentEdge());
      if (path != null)
      {
        // The first point of each path is skipped, and j starts at 1 so that point j is paired
        // with segment j. The loop stops at getPointCount() or when the iterator runs out.
        Iterator points = path.getPoints().iterator();
        points.next();
        int j = 1;
        do
        {
          if (j >= path.getPointCount())
            break;
          if (!points.hasNext())
            break;
          Location point = (Location)points.next();
          CandidateSegment segment = path.getSegment(j);
          if (segmentAt.containsKey(point))
          {
            CandidateSegment existing = (CandidateSegment)segmentAt.get(point);
            CandidateGroup group = existing.getGroup();
            // The first collision at a point creates a group holding both segments, using the
            // interval of the segment found first, and gives the group to both of them through
            // propagateOwner.
            if (group == null)
            {
              ChainList members = new ChainList();
              members.add(existing);
              members.add(segment);
              group = new CandidateGroup(existing.getInterval(), members);
              existing.propagateOwner(group);
              segment.propagateOwner(group);
            }
            else
            {
              // Later collisions append to the existing group. While the interrupt flag is 0, the
              // map keeps pointing at the first segment.
              group.getCandidates().add(segment);
              segment.propagateOwner(group);
              if (i != 0)
                segmentAt.put(point, segment);
            }
          }
          else
          {
            segmentAt.put(point, segment);
          }
          j++;
        }
        while (i == 0);
      }
      edges.next();
      if (i != 0) {
        break;
      }
    }
    // Second pass: the distinct points are sorted by x, then y, with differences under 1e-6
    // treated as ties. Only neighbours in this order are compared below.
    ChainList sortedPoints = new ChainList(segmentAt.keySet());
    sortedPoints.sort(new Comparator()
    {
      public int compare(Object first, Object second)
      {
        Location firstPoint = (Location)first;
        Location secondPoint = (Location)second;
        if (firstPoint.getX() < secondPoint.getX() - 1.0E-006D) return -1;
        if (firstPoint.getX() > secondPoint.getX() + 1.0E-006D) return 1;
        if (firstPoint.getY() < secondPoint.getY() - 1.0E-006D) return -1;
        if (firstPoint.getY() > secondPoint.getY() + 1.0E-006D) return 1;
        // This is reached only when both coordinates agree within 1e-6, so the difference of the
        // coordinate sums is at most 2e-6 and truncates to 0.
        return (int)(firstPoint.getX() + firstPoint.getY() - (secondPoint.getX() + secondPoint.getY()));
      }
    });
    Location previous = null;
    CandidateGroup group = null;
    Iterator it = sortedPoints.iterator();
    while (it.hasNext())
    {
      Location point = (Location)it.next();
      // Two neighbours count as one bend when both coordinates differ by less than 1e-6. For
      // example, (10, 20) and (10.0000004, 20) match, while (10, 20) and (10.00001, 20) do not.
      if ((previous != null) && (Math.abs(previous.getX() - point.getX()) < 1.0E-006D) && (Math.abs(previous.getY() - point.getY()) < 1.0E-006D))
      {
        // A group is already open from the previous match, so this point's segment, or every
        // member of that segment's group, is added to it.
        if (group != null)
        {
          CandidateSegment segment = (CandidateSegment)segmentAt.get(point);
          if (segment.getGroup() != null)
          {
            Iterator groupIt = segment.getGroup().getCandidates().iterator();
            CandidateSegment member;
            do
            {
              if (!groupIt.hasNext())
                break;
              member = (CandidateSegment)groupIt.next();
              member.propagateOwner(group);
              group.getCandidates().add(member);
            }
            while (i == 0);
          }
          else
          {
            segment.propagateOwner(group);
            group.getCandidates().add(segment);
          }
        }
        else
        {
          // No group is open yet. The current segment's group is reused if it has one; otherwise a
          // new group is started with the previous segment's interval, holding both segments.
          CandidateSegment previousSegment = (CandidateSegment)segmentAt.get(previous);
          CandidateSegment segment = (CandidateSegment)segmentAt.get(point);
          if (segment.getGroup() != null)
          {
            group = segment.getGroup();
            group.getCandidates().add(previousSegment);
            previousSegment.propagateOwner(group);
          }
          else
          {
            group = new CandidateGroup(previousSegment.getInterval(), new ChainList());
            group.getCandidates().add(previousSegment);
            group.getCandidates().add(segment);
            previousSegment.propagateOwner(group);
            segment.propagateOwner(group);
            if (i != 0)
              group = null;
          }
        }
      }
      else
      {
        // A gap between neighbours closes the open group, so a run of near-equal points merges
        // only while each step stays within the tolerance.
        group = null;
      }

      previous = point;
      if (i != 0)
        break;
    }
  }

  private static class ObstacleBounds extends EdgeRouterStage
  {
    private ObstacleBounds(RoutingCallback callback)
    {
      super(callback);
    }

    // Bounding box of the graph and all obstacles, enlarged by 100 on every side.
    Rectangle computeBounds(LayoutGraph graph, List obstacles)
    {
      int i = PenaltyCalculator.interruptFlag;
      // Starts from the graph's bounding box and grows it in place with Rectangle2D.union, using
      // the box as both input and destination.
      Rectangle2D box = graph.getBoundingBox();
      Iterator it = obstacles.iterator();
      do
      {
        if (!it.hasNext())
          break;
        // Each obstacle's bounds are converted to a Rectangle2D.Double, because Rectangle2D.union
        // takes only Rectangle2D arguments.
        Rectangle bounds = ((RectObjectPair)it.next()).getBounds();
        if (i != 0)
          return bounds;
        Rectangle2D.union(box, new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()), box);
      }
      while (i == 0);
      // For example, a union spanning (0, 0) to (300, 200) becomes x -100, y -100, width 500,
      // height 400.
      return new Rectangle(box.getX() - 100.0D, box.getY() - 100.0D, box.getWidth() + 200.0D, box.getHeight() + 200.0D);
    }
  }
}
