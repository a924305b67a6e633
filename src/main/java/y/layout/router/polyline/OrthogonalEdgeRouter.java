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

/**
 * Routes the selected edges after the core layout has run. All instances share one static router,
 * and doLayout copies this instance's settings into it before each use.
 */
public class OrthogonalEdgeRouter extends AbstractLayouter
{
  public static final byte MODE_ALL = 0;
  public static final byte MODE_SOURCE_KEY = 2;
  public static final byte MODE_TARGET_KEY = 4;
  private static final NodeDataProvider router = createRouter();
  private static final double EPSILON = 1.0E-006D;
  private Object sourceKey = CoreLayouter.DEFAULT_SOURCE_KEY;
  private Object targetKey = CoreLayouter.DEFAULT_TARGET_KEY;
  private byte mode;
  private double distance = 10.0D;
  private double ratio = 0.5D;
  private double length = 50.0D;

  public OrthogonalEdgeRouter(CoreLayouter paramCoreLayouter)
  {
    super(paramCoreLayouter);
  }

  public OrthogonalEdgeRouter()
  {
  }

  /**
   * The stage is created once and cached. super.createStage() is tried first, and ObstacleBounds
   * with a PlacementStep is the fallback. Because the same object is always returned, doLayout
   * detaches the stage it attached.
   */
  private static NodeDataProvider createRouter() {
    NodeDataProvider localNodeDataProvider = new NodeDataProvider()
    {
      private EdgeRouterStage stage;

      protected EdgeRouterStage createStage(RoutingCallback paramRoutingCallback)
      {
        OrthogonalEdgeRouter.ObstacleBounds localObstacleBounds = new OrthogonalEdgeRouter.ObstacleBounds(paramRoutingCallback);
        localObstacleBounds.addListener(new NodeBoundsPlacer());
        localObstacleBounds.addListener(new NodeSelectionPainter());
        return localObstacleBounds;
      }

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
    // This initial mode is overwritten on every doLayout.
    localNodeDataProvider.setMode((byte)2);
    return localNodeDataProvider;
  }

  public Object getTargetKey()
  {
    return this.targetKey;
  }

  public void setTargetKey(Object paramObject)
  {
    if (paramObject == null) {
      throw new IllegalArgumentException("null");
    }
    this.targetKey = paramObject;
  }

  public Object getSourceKey()
  {
    return this.sourceKey;
  }

  public void setSourceKey(Object paramObject)
  {
    if (paramObject == null) {
      throw new IllegalArgumentException("null");
    }
    this.sourceKey = paramObject;
  }

  /**
   * Only 0, 2 and 4 are accepted. Any other value throws and leaves the current mode unchanged.
   * The default 0 selects every edge.
   */
  public void setMode(byte paramByte)
  {
    switch (paramByte)
    {
    case 0:
    case 2:
    case 4:
      this.mode = paramByte;
      if (PenaltyCalculator.interruptFlag == 0)
        return;
      break;
    default:
      break;
    }

    throw new IllegalArgumentException(new StringBuffer().append("Argument '").append(paramByte).append("' not allowed.").toString());
  }

  public byte getMode()
  {
    return this.mode;
  }

  public double getDistance()
  {
    return this.distance;
  }

  public void setDistance(double paramDouble)
  {
    if (paramDouble < 0.0D) {
      throw new IllegalArgumentException("The distance must not be less than 0!");
    }
    this.distance = paramDouble;
  }

  public double getRatio()
  {
    return this.ratio;
  }

  /**
   * The range 0 to 0.5 is inclusive at both ends. The value is used as the Polyliner segment
   * spacing.
   */
  public void setRatio(double paramDouble)
  {
    if ((paramDouble < 0.0D) || (paramDouble > 0.5D)) {
      throw new IllegalArgumentException("The ratio must be between 0 and 0.5!");
    }
    this.ratio = paramDouble;
  }

  public double getLength()
  {
    return this.length;
  }

  public void setLength(double paramDouble)
  {
    if (paramDouble < 0.0D) {
      throw new IllegalArgumentException("The length must not be less than 0!");
    }
    this.length = paramDouble;
  }

  public boolean canLayout(LayoutGraph paramLayoutGraph)
  {
    return canLayoutCore(paramLayoutGraph);
  }

  /**
   * The core layout runs first so that node positions are final before routing. Edges that fail
   * matchesMode stay in the graph but are not routed.
   */
  public void doLayout(LayoutGraph paramLayoutGraph)
  {
    int i = PenaltyCalculator.interruptFlag;
    doLayoutCore(paramLayoutGraph);
    EdgeList localEdgeList = new EdgeList();
    GraphCleaner localGraphCleaner = new GraphCleaner(paramLayoutGraph);
    EdgeCursor localEdgeCursor = paramLayoutGraph.edgeCursor();
    while (true)
    {
      if (localEdgeCursor.valid())
      {
        Edge localEdge = localEdgeCursor.currentEdge();
        if (i != 0) {
          break;
        }
        // Edges that cannot be routed are taken out of the graph for the duration of the layout.
        if (!NodeDataProvider.isRoutable(localEdge, paramLayoutGraph))
        {
          localGraphCleaner.removeEdge(localEdge);
        }
        else if (matchesMode(localEdge, paramLayoutGraph)) {
          localEdgeList.add(localEdge);
        }
        localEdgeCursor.next();
        if (i == 0)
          continue;
      }
      // These must be set before createStage().attach, because the stage is created from this
      // router.
      router.setDistance(getDistance());
      router.setSourceKey(getSourceKey());
      router.setTargetKey(getTargetKey());
      router.setMode(getMode());
      break;
    }
    ReachabilityChecker localReachabilityChecker = new ReachabilityChecker(paramLayoutGraph);
    RoutingContext localRoutingContext = new RoutingContext(paramLayoutGraph, localReachabilityChecker, router);
    // The stage stays attached while routes are collected and polylined, and is detached before
    // cleanup.
    router.createStage().attach(localRoutingContext);
    ItemCache localItemCache = buildRouteMap(paramLayoutGraph, localRoutingContext);
    Polyliner localPolyliner = new Polyliner();
    localPolyliner.setSegmentSpacing(getRatio());
    localPolyliner.setShortEdgeLength(getLength());
    localPolyliner.route(localEdgeList, localItemCache, localRoutingContext);
    router.createStage().detach();
    new CleanupStage().apply(paramLayoutGraph);
    localReachabilityChecker.dispose();
    // This runs last, after cleanup and after the reachability checker is disposed.
    localGraphCleaner.removePendingElements();
  }

  /**
   * Mode 2 tests the edge itself under the source key. Mode 4 tests both end nodes under the
   * target key, and either one is enough. A missing data provider selects no edge.
   */
  private boolean matchesMode(Edge paramEdge, Graph paramGraph) {
    if (getMode() == 0)
      return true;
    if (getMode() == 2)
    {
      DataProvider localDataProvider1 = paramGraph.getDataProvider(getSourceKey());
      return (localDataProvider1 != null) && (localDataProvider1.getBool(paramEdge));
    }
    if (getMode() == 4)
    {
      DataProvider localDataProvider2 = paramGraph.getDataProvider(getTargetKey());
      return (localDataProvider2 != null) && ((localDataProvider2.getBool(paramEdge.source())) || (localDataProvider2.getBool(paramEdge.target())));
    }

    return false;
  }

  /**
   * Only edges that already have a route get a CandidatePath. Bends are merged after all paths
   * exist.
   */
  private ItemCache buildRouteMap(LayoutGraph paramLayoutGraph, RoutingContext paramRoutingContext) {
    int i = PenaltyCalculator.interruptFlag;
    ItemCache localItemCache = new ItemCache(paramRoutingContext);
    EdgeCursor localEdgeCursor = paramLayoutGraph.edgeCursor();
    while (localEdgeCursor.valid())
    {
      Edge localEdge = (Edge)localEdgeCursor.current();
      if (i != 0)
        return localItemCache;
      if (NodeDataProvider.hasRoute(localEdge, paramLayoutGraph))
      {
        localItemCache.mapRealizer(localEdge, new CandidatePath(localEdge, paramRoutingContext));
      }
      localEdgeCursor.next();
      if (i != 0) {
        break;
      }
    }
    mergeBends(paramLayoutGraph, localItemCache);
    return localItemCache;
  }

  // Segments that share a bend point, exactly or within EPSILON, are collected into one CandidateGroup.
  private void mergeBends(LayoutGraph paramLayoutGraph, ItemCache paramItemCache)
  {
    int i = PenaltyCalculator.interruptFlag;
    HashMap localHashMap = new HashMap();
    EdgeCursor localEdgeCursor = paramLayoutGraph.edgeCursor();
    while (localEdgeCursor.valid())
    {
      CandidatePath localCandidatePath = paramItemCache.getRealizerForNode(localEdgeCursor.currentEdge());
      if (localCandidatePath != null)
      {
        Iterator localIterator1 = localCandidatePath.getPoints().iterator();
        localIterator1.next();
        int j = 1;
        do
        {
          if (j >= localCandidatePath.getPointCount())
            break;
          if (!localIterator1.hasNext())
            break;
          Location localLocation1 = (Location)localIterator1.next();
          CandidateSegment localCandidateSegment1 = localCandidatePath.getSegment(j);
          if (localHashMap.containsKey(localLocation1))
          {
            CandidateSegment localCandidateSegment2 = (CandidateSegment)localHashMap.get(localLocation1);
            CandidateGroup localCandidateGroup = localCandidateSegment2.getGroup();
            if (localCandidateGroup == null)
            {
              ChainList localChainList = new ChainList();
              localChainList.add(localCandidateSegment2);
              localChainList.add(localCandidateSegment1);
              localCandidateGroup = new CandidateGroup(localCandidateSegment2.getInterval(), localChainList);
              localCandidateSegment2.propagateOwner(localCandidateGroup);
              localCandidateSegment1.propagateOwner(localCandidateGroup);
            }
            else
            {
              localCandidateGroup.getCandidates().add(localCandidateSegment1);
              localCandidateSegment1.propagateOwner(localCandidateGroup);
              if (i != 0)
                localHashMap.put(localLocation1, localCandidateSegment1);
            }
          }
          else
          {
            localHashMap.put(localLocation1, localCandidateSegment1);
          }
          j++;
        }
        while (i == 0);
      }
      localEdgeCursor.next();
      if (i != 0) {
        break;
      }
    }
    // The second pass sorts the bend points by x, then by y, with EPSILON tolerance. Neighbours
    // within EPSILON on both axes join one group.
    ChainList localChainList = new ChainList(localHashMap.keySet());
    localChainList.sort(new Comparator()
    {
      public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2)
      {
        Location localLocation1 = (Location)paramAnonymousObject1;
        Location localLocation2 = (Location)paramAnonymousObject2;
        if (localLocation1.getX() < localLocation2.getX() - 1.0E-006D) return -1;
        if (localLocation1.getX() > localLocation2.getX() + 1.0E-006D) return 1;
        if (localLocation1.getY() < localLocation2.getY() - 1.0E-006D) return -1;
        if (localLocation1.getY() > localLocation2.getY() + 1.0E-006D) return 1;
        // Inside the tolerance the sum difference is below 1, so the cast gives 0.
        return (int)(localLocation1.getX() + localLocation1.getY() - (localLocation2.getX() + localLocation2.getY()));
      }
    });
    Location localLocation2 = null;
    CandidateGroup localCandidateGroup = null;
    Iterator localIterator2 = localChainList.iterator();
    while (localIterator2.hasNext())
    {
      Location localLocation3 = (Location)localIterator2.next();
      // Grouping chains through neighbours. For x = 0, 0.0000008 and 0.0000016, all three join one
      // group even though the two ends differ by more than EPSILON.
      if ((localLocation2 != null) && (Math.abs(localLocation2.getX() - localLocation3.getX()) < 1.0E-006D) && (Math.abs(localLocation2.getY() - localLocation3.getY()) < 1.0E-006D))
      {
        if (localCandidateGroup != null)
        {
          CandidateSegment localCandidateSegment4 = (CandidateSegment)localHashMap.get(localLocation3);
          if (localCandidateSegment4.getGroup() != null)
          {
            Iterator localIterator3 = localCandidateSegment4.getGroup().getCandidates().iterator();
            CandidateSegment localCandidateSegment5;
            do
            {
              if (!localIterator3.hasNext())
                break;
              localCandidateSegment5 = (CandidateSegment)localIterator3.next();
              localCandidateSegment5.propagateOwner(localCandidateGroup);
              localCandidateGroup.getCandidates().add(localCandidateSegment5);
            }
            while (i == 0);
          }
          else
          {
            localCandidateSegment4.propagateOwner(localCandidateGroup);
            localCandidateGroup.getCandidates().add(localCandidateSegment4);
          }
        }
        else
        {
          CandidateSegment localCandidateSegment2 = (CandidateSegment)localHashMap.get(localLocation2);
          CandidateSegment localCandidateSegment3 = (CandidateSegment)localHashMap.get(localLocation3);
          // If the later segment already has a group, the earlier one joins it. Otherwise a new
          // group takes the earlier segment's interval.
          if (localCandidateSegment3.getGroup() != null)
          {
            localCandidateGroup = localCandidateSegment3.getGroup();
            localCandidateGroup.getCandidates().add(localCandidateSegment2);
            localCandidateSegment2.propagateOwner(localCandidateGroup);
          }
          else
          {
            localCandidateGroup = new CandidateGroup(localCandidateSegment2.getInterval(), new ChainList());
            localCandidateGroup.getCandidates().add(localCandidateSegment2);
            localCandidateGroup.getCandidates().add(localCandidateSegment3);
            localCandidateSegment2.propagateOwner(localCandidateGroup);
            localCandidateSegment3.propagateOwner(localCandidateGroup);
            if (i != 0)
              localCandidateGroup = null;
          }
        }
      }
      else
      {
        // A gap larger than EPSILON ends the current chain.
        localCandidateGroup = null;
      }

      localLocation2 = localLocation3;
      if (i != 0)
        break;
    }
  }

  private static class ObstacleBounds extends EdgeRouterStage
  {
    private ObstacleBounds(RoutingCallback paramRoutingCallback)
    {
      super(paramRoutingCallback);
    }

    // Bounding box of the graph and all obstacles, enlarged by 100 on every side.
    Rectangle computeBounds(LayoutGraph paramLayoutGraph, List paramList)
    {
      int i = PenaltyCalculator.interruptFlag;
      Rectangle2D localRectangle2D = paramLayoutGraph.getBoundingBox();
      Iterator localIterator = paramList.iterator();
      do
      {
        if (!localIterator.hasNext())
          break;
        Rectangle localRectangle = ((RectObjectPair)localIterator.next()).getBounds();
        if (i != 0)
          return localRectangle;
        Rectangle2D.union(localRectangle2D, new Rectangle2D.Double(localRectangle.getX(), localRectangle.getY(), localRectangle.getWidth(), localRectangle.getHeight()), localRectangle2D);
      }
      while (i == 0);
      // A box at (0, 0) of size 300 by 200 becomes (-100, -100) of size 500 by 400. An empty
      // obstacle list pads just the graph's box.
      return new Rectangle(localRectangle2D.getX() - 100.0D, localRectangle2D.getY() - 100.0D, localRectangle2D.getWidth() + 200.0D, localRectangle2D.getHeight() + 200.0D);
    }
  }
}
