package y.layout.router.polyline;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.geometry.Location;
import y.graph.ChainList;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.Node;
import layout.sequence.LayoutGraph;
import layout.sequence.PortConstraints;
import y.layout.PortSpec;

/**
 * Port choices for one edge. In every array, index 0 is the source end and index 1 is the target
 * end. All state is built in the constructor.
 */
class PortCandidates
{
  private LayoutGraph graph;
  private Edge edge;
  private List[] baseCandidates;
  private List[] candidates;
  private List[] fixedCandidates;
  private NodePortsInfo[] portSets;
  private HashMap sourcePoints;
  private HashMap targetPoints;

  PortCandidates(Edge paramEdge)
  {
    this.graph = ((LayoutGraph)paramEdge.getGraph());
    this.edge = paramEdge;
    this.candidates = new List[2];
    this.baseCandidates = new List[2];
    this.fixedCandidates = new List[2];
    this.portSets = new NodePortsInfo[2];
    // The order matters. initSide fills baseCandidates and portSets, computeCandidates reads them
    // and fills fixedCandidates, and buildPointMaps reads fixedCandidates.
    initSide(true);
    initSide(false);
    computeCandidates();
    buildPointMaps();
  }

  /**
   * Explicit candidates come from the edge's SOURCE_PORT_KEY or TARGET_PORT_KEY data plus one
   * candidate built from the port constraints. With no explicit candidates, the node's free ports
   * are used. If there is also no node port info, the base list is null.
   */
  private void initSide(boolean paramBoolean)
  {
    int i = PenaltyCalculator.interruptFlag;
    int j = paramBoolean ? 0 : 1;
    ChainList localChainList = new ChainList();
    Object localObject = paramBoolean ? PortSpec.SOURCE_PORT_KEY : PortSpec.TARGET_PORT_KEY;
    DataProvider localDataProvider = this.graph.getDataProvider(localObject);
    if (localDataProvider != null)
    {
      List localList1 = (List)localDataProvider.get(this.edge);
      if (localList1 != null) {
        localChainList.addAll(localList1);
      }
    }
    PortConstraints localPortConstraints = paramBoolean ? PortConstraints.forSource(this.graph, this.edge) : PortConstraints.forTarget(this.graph, this.edge);
    if (localPortConstraints != null) {
      localChainList.add(createCandidate(localPortConstraints, paramBoolean));
    }
    NodePortsInfo localNodePortsInfo = NodePortsInfo.getOrCreate(paramBoolean ? this.edge.source() : this.edge.target());
    this.portSets[j] = localNodePortsInfo;
    List localList2;
    if ((localChainList.isEmpty()) && (localNodePortsInfo == null))
    {
      localList2 = null;
      if (i == 0) {
        this.baseCandidates[j] = localList2;
        return;
      }
    }
    if (localChainList.isEmpty())
    {
      localList2 = localNodePortsInfo.getFreePorts();
      if (i == 0) {
        this.baseCandidates[j] = localList2;
        return;
      }
    }
    if (localNodePortsInfo == null)
    {
      localList2 = localChainList;
      if (i != 0) {
        localChainList.removeAll(localNodePortsInfo.getUsedPorts());
        localList2 = localChainList;
      }
    }
    else
    {
      localList2 = localChainList;
    }
    this.baseCandidates[j] = localList2;
  }

  /**
   * A constraint that allows any side becomes side mask 255. A constraint with a position takes
   * the edge's current end point as its fixed coordinates.
   */
  private PortSpec createCandidate(PortConstraints paramPortConstraints, boolean paramBoolean)
  {
    int j = paramPortConstraints.isAnySide() ? 255 : (int)paramPortConstraints.getSideMask();
    if (paramPortConstraints.hasPosition())
    {
      Location localLocation = paramBoolean ? this.graph.getSourcePoint(this.edge) : this.graph.getTargetPoint(this.edge);
      return PortSpec.fixed(localLocation.getX(), localLocation.getY(), j);
    }
    return PortSpec.free(j);
  }

  /**
   * The working lists are fresh copies of the base lists minus the ports in use at call time. The
   * base lists stay unchanged, so this can be rerun after ports are acquired or released. A
   * missing base list gives an empty list, not null.
   */
  public void computeCandidates()
  {
    int i = PenaltyCalculator.interruptFlag;
    if (this.baseCandidates[0] != null)
    {
      this.candidates[0] = new ChainList(this.baseCandidates[0]);
      if (this.portSets[0] != null) {
        this.candidates[0].removeAll(this.portSets[0].getUsedPorts());
      }
      this.fixedCandidates[0] = filterFixed(this.candidates[0]);
      if (i != 0) {
        // Collections.EMPTY_LIST is immutable, so callers must not add to these lists.
        this.candidates[0] = Collections.EMPTY_LIST;
        this.fixedCandidates[0] = Collections.EMPTY_LIST;
      }
    }
    else
    {
      this.candidates[0] = Collections.EMPTY_LIST;
      this.fixedCandidates[0] = Collections.EMPTY_LIST;
    }
    if (this.baseCandidates[1] != null)
    {
      this.candidates[1] = new ChainList(this.baseCandidates[1]);
      if (this.portSets[1] != null) {
        this.candidates[1].removeAll(this.portSets[1].getUsedPorts());
      }
      this.fixedCandidates[1] = filterFixed(this.candidates[1]);
      if (i == 0)
        return;
    }
    this.candidates[1] = Collections.EMPTY_LIST;
    this.fixedCandidates[1] = Collections.EMPTY_LIST;
  }

  /**
   * This keeps only fixed ports, in their original order. A null input gives an empty list.
   */
  public List filterFixed(List paramList)
  {
    int i = PenaltyCalculator.interruptFlag;
    ChainList localChainList = new ChainList();
    if (paramList != null)
    {
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        PortSpec localPortSpec = (PortSpec)localIterator.next();
        if (localPortSpec.isFixed())
        {
          if (i != 0)
            return localChainList;
          localChainList.add(localPortSpec);
          if (i != 0)
            break;
        }
      }
    }
    return localChainList;
  }

  /**
   * The cells are swapped for the target end. The first argument to isCompatible is therefore
   * always the cell at the edge's end and the second is its neighbour on the path.
   */
  public List filterCompatible(List paramList, GridCell paramGridCell1, GridCell paramGridCell2, boolean paramBoolean)
  {
    int i = PenaltyCalculator.interruptFlag;
    if ((paramList == null) || (paramList.isEmpty())) {
      return Collections.EMPTY_LIST;
    }
    ChainList localChainList = null;
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      PortSpec localPortSpec = (PortSpec)localIterator.next();
      if (isCompatible(paramBoolean ? paramGridCell1 : paramGridCell2, paramBoolean ? paramGridCell2 : paramGridCell1, localPortSpec))
      {
        if (i != 0)
          break;
        if (localChainList == null) {
          localChainList = new ChainList();
        }
        localChainList.add(localPortSpec);
      }
    }
    if (localChainList != null) {
      return localChainList;
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * The bucket needs at least two nodes. The source end uses nodes 0 and 1, and the target end
   * uses the last two.
   */
  public List findCandidates(LaneBucket paramLaneBucket, boolean paramBoolean)
  {
    int i = paramLaneBucket.size();
    SearchNode localSearchNode1 = paramLaneBucket.getNode(paramBoolean ? 0 : i - 2);
    SearchNode localSearchNode2 = paramLaneBucket.getNode(paramBoolean ? 1 : i - 1);
    return selectCandidates(localSearchNode1.getCell(), localSearchNode2.getCell(), localSearchNode2.getInterval(), paramBoolean);
  }

  /**
   * Free ports always pass the filter. Fixed ports pass only if they also meet the interval rule
   * below. When there are no candidates, the internal list itself is returned. Otherwise the
   * result is unmodifiable.
   */
  public List selectCandidates(GridCell paramGridCell1, GridCell paramGridCell2, Box paramBox, boolean paramBoolean)
  {
    int i = PenaltyCalculator.interruptFlag;
    int j = paramBoolean ? 0 : 1;
    if (this.candidates[j] == null)
      return Collections.EMPTY_LIST;
    if (this.candidates[j].isEmpty()) {
      return this.candidates[j];
    }
    List localList = filterCompatible(this.candidates[j], paramGridCell1, paramGridCell2, paramBoolean);
    if (localList.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    ChainList localChainList = new ChainList();
    Interval localInterval = paramBox.getRange();
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      PortSpec localPortSpec = (PortSpec)localIterator.next();
      if (!localPortSpec.isFixed())
      {
        localChainList.add(localPortSpec);
        if (i == 0)
          continue;
      }
      // Fixed ports are only kept when they lie exactly on a degenerate interval.
      Location localLocation = getPoint(localPortSpec, paramBoolean);
      // This compares on the same axis the box uses.
      double d = paramBox.usesY() ? localLocation.getY() : localLocation.getX();
      // The match must be exact. For an interval [40, 40], a port at 40 is kept and one at
      // 40.0000001 is dropped.
      if ((localInterval.getLength() == 0.0D) && (localInterval.getMin() == d))
      {
        localChainList.add(localPortSpec);
        if (i != 0)
          break;
      }
    }
    return Collections.unmodifiableList(localChainList);
  }

  public List getCandidates(boolean paramBoolean)
  {
    return this.candidates[(paramBoolean ? 0 : 1)];
  }

  public List getFixedCandidates(boolean paramBoolean)
  {
    return this.fixedCandidates[(paramBoolean ? 0 : 1)];
  }

  /**
   * Only fixed candidates have an entry, so a free port yields null.
   */
  public Location getPoint(PortSpec paramPortSpec, boolean paramBoolean)
  {
    if ((paramBoolean) && (this.sourcePoints != null)) {
      return (Location)this.sourcePoints.get(paramPortSpec);
    }
    if ((!paramBoolean) && (this.targetPoints != null)) {
      return (Location)this.targetPoints.get(paramPortSpec);
    }
    return null;
  }

  /**
   * Every port that selectCandidates returns for this path end is acquired. For unregisterPorts to
   * release the same set, the candidates and the bucket's end cells must be unchanged in between.
   */
  public void registerPorts(LaneBucket paramLaneBucket, boolean paramBoolean)
  {
    int i = PenaltyCalculator.interruptFlag;
    int j = paramBoolean ? 0 : 1;
    NodePortsInfo localNodePortsInfo = this.portSets[j];
    if (localNodePortsInfo != null)
    {
      Iterator localIterator = findCandidates(paramLaneBucket, paramBoolean).iterator();
      do
      {
        if (!localIterator.hasNext())
          break;
        PortSpec localPortSpec = (PortSpec)localIterator.next();
        localNodePortsInfo.acquire(localPortSpec);
      }
      while (i == 0);
    }
  }

  public void unregisterPorts(LaneBucket paramLaneBucket, boolean paramBoolean)
  {
    int i = PenaltyCalculator.interruptFlag;
    NodePortsInfo localNodePortsInfo = this.portSets[(paramBoolean ? 0 : 1)];
    if (localNodePortsInfo != null)
    {
      Iterator localIterator = findCandidates(paramLaneBucket, paramBoolean).iterator();
      do
      {
        if (!localIterator.hasNext())
          break;
        PortSpec localPortSpec = (PortSpec)localIterator.next();
        localNodePortsInfo.release(localPortSpec);
      }
      while (i == 0);
    }
  }

  /**
   * Each fixed port is mapped to its node location plus its offset. A node at (100, 40) with
   * offset (10, -5) maps to (110, 35).
   */
  private void buildPointMaps()
  {
    int i = PenaltyCalculator.interruptFlag;
    List localList1 = this.fixedCandidates[0];
    List localList2 = this.fixedCandidates[1];
    PortSpec localPortSpec;
    Location localLocation;
    if (localList1 != null)
    {
      this.sourcePoints = new HashMap(localList1.size());
      Iterator localIterator = localList1.iterator();
      do
      {
        if (!localIterator.hasNext())
          break;
        localPortSpec = (PortSpec)localIterator.next();
        localLocation = portPoint(localPortSpec, this.edge.source());
        this.sourcePoints.put(localPortSpec, localLocation);
        if (i != 0)
          return;
      }
      while (i == 0);
    }
    if (localList2 != null)
    {
      this.targetPoints = new HashMap(localList2.size());
      Iterator localIterator = localList2.iterator();
      do
      {
        if (!localIterator.hasNext())
          break;
        localPortSpec = (PortSpec)localIterator.next();
        localLocation = portPoint(localPortSpec, this.edge.target());
        this.targetPoints.put(localPortSpec, localLocation);
      }
      while (i == 0);
    }
  }

  /**
   * Any side value other than 1, 2, 4 or 8 matches every cell pair. This includes the mask 255.
   */
  private static boolean isCompatible(GridCell paramGridCell1, GridCell paramGridCell2, PortSpec paramPortSpec)
  {
    if (paramPortSpec.getSide() == 1)
      return paramGridCell1.getY() == paramGridCell2.getMaxY();
    if (paramPortSpec.getSide() == 2)
      return paramGridCell1.getMaxY() == paramGridCell2.getY();
    if (paramPortSpec.getSide() == 4)
      return paramGridCell1.getMaxX() == paramGridCell2.getX();
    if (paramPortSpec.getSide() == 8)
      return paramGridCell1.getX() == paramGridCell2.getMaxX();
    return true;
  }

  private static Location portPoint(PortSpec paramPortSpec, Node paramNode)
  {
    LayoutGraph localLayoutGraph = (LayoutGraph)paramNode.getGraph();
    Location localLocation = localLayoutGraph.getLocation(paramNode);
    double d1 = localLocation.getX() + paramPortSpec.getOffsetX();
    double d2 = localLocation.getY() + paramPortSpec.getOffsetY();
    return new Location(d1, d2);
  }
}
