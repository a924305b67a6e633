/*
 * Collects, for one edge, the port specifications allowed at its source (slot 0) and target (slot
 * 1), and narrows them during the search. The constructor fixes an order. initSide fills the base
 * lists from explicit PortSpec lists, PortConstraints and the end node's NodePortsInfo.
 * computeCandidates copies those lists minus already used ports, and buildPointMaps maps each
 * fixed candidate to an absolute location. findCandidates and selectCandidates keep only ports
 * whose side fits the first or last step of a path, and registerPorts and unregisterPorts acquire
 * or release those ports in the node's NodePortsInfo.
 */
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

class PortCandidates
{
  private LayoutGraph graph;
  private Edge edge;
  /**
   * Each array has two slots, 0 for the source end and 1 for the target end. baseCandidates holds
   * the unfiltered choice, candidates that choice minus used ports, and fixedCandidates the fixed
   * ports among candidates.
   */
  private List[] baseCandidates;
  private List[] candidates;
  private List[] fixedCandidates;
  private NodePortsInfo[] portSets;
  /**
   * These maps hold only fixed candidates, keyed by PortSpec, so getPoint returns null for free
   * ports.
   */
  private HashMap sourcePoints;
  private HashMap targetPoints;

  PortCandidates(Edge edge)
  {
    this.graph = ((LayoutGraph)edge.getGraph());
    this.edge = edge;
    this.candidates = new List[2];
    this.baseCandidates = new List[2];
    this.fixedCandidates = new List[2];
    this.portSets = new NodePortsInfo[2];
    // initSide must run for both ends before computeCandidates, which reads baseCandidates and
    // portSets. buildPointMaps in turn needs the fixedCandidates that computeCandidates produces.
    initSide(true);
    initSide(false);
    computeCandidates();
    buildPointMaps();
  }

  private void initSide(boolean atSource)
  {
    int i = PenaltyCalculator.interruptFlag;
    int j = atSource ? 0 : 1;
    ChainList explicit = new ChainList();
    Object key = atSource ? PortSpec.SOURCE_PORT_KEY : PortSpec.TARGET_PORT_KEY;
    DataProvider provider = this.graph.getDataProvider(key);
    if (provider != null)
    {
      // The provider's value for the edge is taken as a List of PortSpec; null means no explicit
      // ports.
      List specs = (List)provider.get(this.edge);
      if (specs != null) {
        explicit.addAll(specs);
      }
    }
    // A constraint adds one more candidate after the data-provider ports.
    PortConstraints constraints = atSource ? PortConstraints.forSource(this.graph, this.edge) : PortConstraints.forTarget(this.graph, this.edge);
    if (constraints != null) {
      explicit.add(createCandidate(constraints, atSource));
    }
    NodePortsInfo portsInfo = NodePortsInfo.getOrCreate(atSource ? this.edge.source() : this.edge.target());
    this.portSets[j] = portsInfo;
    List base;
    // With the flag at 0, the base list is chosen as follows: null when there are no explicit
    // ports and no NodePortsInfo; the node's free ports when there are no explicit ports;
    // otherwise the explicit list itself.
    if ((explicit.isEmpty()) && (portsInfo == null))
    {
      base = null;
      if (i == 0) {
        this.baseCandidates[j] = base;
        return;
      }
    }
    if (explicit.isEmpty())
    {
      base = portsInfo.getFreePorts();
      if (i == 0) {
        this.baseCandidates[j] = base;
        return;
      }
    }
    if (portsInfo == null)
    {
      base = explicit;
      if (i != 0) {
        explicit.removeAll(portsInfo.getUsedPorts());
        base = explicit;
      }
    }
    else
    {
      base = explicit;
    }
    this.baseCandidates[j] = base;
  }

  private PortSpec createCandidate(PortConstraints constraints, boolean atSource)
  {
    // When the constraint allows any side, the mask passed on is 255; otherwise the constraint's
    // own side mask is used.
    int j = constraints.isAnySide() ? 255 : (int)constraints.getSideMask();
    // A constraint with a position becomes a fixed port at the edge's current source or target
    // point; without a position it becomes a free port.
    if (constraints.hasPosition())
    {
      Location point = atSource ? this.graph.getSourcePoint(this.edge) : this.graph.getTargetPoint(this.edge);
      return PortSpec.fixed(point.getX(), point.getY(), j);
    }
    return PortSpec.free(j);
  }

  /**
   * Each end gets a new list copied from its base list, minus the node's used ports, so the
   * removal never touches the base list. A null base list gives the immutable empty list for both
   * fields of that end.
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
   * Keeps only the fixed ports, in their original order; a null list gives an empty list.
   */
  public List filterFixed(List ports)
  {
    int i = PenaltyCalculator.interruptFlag;
    ChainList fixed = new ChainList();
    if (ports != null)
    {
      Iterator it = ports.iterator();
      while (it.hasNext())
      {
        PortSpec port = (PortSpec)it.next();
        if (port.isFixed())
        {
          if (i != 0)
            return fixed;
          fixed.add(port);
          if (i != 0)
            break;
        }
      }
    }
    return fixed;
  }

  /**
   * For the target end the two cells are swapped, so isCompatible always receives the end cell
   * first. A null or empty list, or no match, returns Collections.EMPTY_LIST; the result list is
   * created only on the first match.
   */
  public List filterCompatible(List ports, GridCell firstCell, GridCell secondCell, boolean atSource)
  {
    int i = PenaltyCalculator.interruptFlag;
    if ((ports == null) || (ports.isEmpty())) {
      return Collections.EMPTY_LIST;
    }
    ChainList compatible = null;
    Iterator it = ports.iterator();
    while (it.hasNext())
    {
      PortSpec port = (PortSpec)it.next();
      if (isCompatible(atSource ? firstCell : secondCell, atSource ? secondCell : firstCell, port))
      {
        if (i != 0)
          break;
        if (compatible == null) {
          compatible = new ChainList();
        }
        compatible.add(port);
      }
    }
    if (compatible != null) {
      return compatible;
    }
    return Collections.EMPTY_LIST;
  }

  /**
   * The source end looks at the bucket's first two search nodes and the target end at its last
   * two; with 5 nodes, the target uses nodes 3 and 4. The bucket needs at least two nodes, and the
   * interval comes from the second of the pair.
   */
  public List findCandidates(LaneBucket bucket, boolean atSource)
  {
    int i = bucket.size();
    SearchNode first = bucket.getNode(atSource ? 0 : i - 2);
    SearchNode second = bucket.getNode(atSource ? 1 : i - 1);
    return selectCandidates(first.getCell(), second.getCell(), second.getInterval(), atSource);
  }

  /**
   * Free ports pass once their side fits. Fixed ports also need the box's range to have length 0
   * with its minimum equal to the port's coordinate: a range [40, 40] keeps a fixed port at 40,
   * while [40, 60] drops it. The result is unmodifiable, except for an empty candidate list, which
   * is returned as is.
   */
  public List selectCandidates(GridCell firstCell, GridCell secondCell, Box box, boolean atSource)
  {
    int i = PenaltyCalculator.interruptFlag;
    int j = atSource ? 0 : 1;
    if (this.candidates[j] == null)
      return Collections.EMPTY_LIST;
    if (this.candidates[j].isEmpty()) {
      return this.candidates[j];
    }
    List compatible = filterCompatible(this.candidates[j], firstCell, secondCell, atSource);
    if (compatible.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    ChainList selected = new ChainList();
    Interval range = box.getRange();
    Iterator it = compatible.iterator();
    while (it.hasNext())
    {
      PortSpec port = (PortSpec)it.next();
      if (!port.isFixed())
      {
        selected.add(port);
        if (i == 0)
          continue;
      }
      // Fixed ports are only kept when they lie exactly on a degenerate interval.
      Location point = getPoint(port, atSource);
      // box.usesY decides whether the y or the x coordinate of the port's absolute point is
      // compared with the range.
      double d = box.usesY() ? point.getY() : point.getX();
      if ((range.getLength() == 0.0D) && (range.getMin() == d))
      {
        selected.add(port);
        if (i != 0)
          break;
      }
    }
    return Collections.unmodifiableList(selected);
  }

  public List getCandidates(boolean atSource)
  {
    return this.candidates[(atSource ? 0 : 1)];
  }

  public List getFixedCandidates(boolean atSource)
  {
    return this.fixedCandidates[(atSource ? 0 : 1)];
  }

  public Location getPoint(PortSpec port, boolean atSource)
  {
    if ((atSource) && (this.sourcePoints != null)) {
      return (Location)this.sourcePoints.get(port);
    }
    if ((!atSource) && (this.targetPoints != null)) {
      return (Location)this.targetPoints.get(port);
    }
    return null;
  }

  /**
   * Acquires, in the node's NodePortsInfo, every port selectCandidates offers for this bucket's
   * end; unregisterPorts releases the same set for the same bucket. computeCandidates is not
   * called here, so candidates keeps listing acquired ports until it runs again.
   */
  public void registerPorts(LaneBucket bucket, boolean atSource)
  {
    int i = PenaltyCalculator.interruptFlag;
    int j = atSource ? 0 : 1;
    NodePortsInfo portsInfo = this.portSets[j];
    if (portsInfo != null)
    {
      Iterator it = findCandidates(bucket, atSource).iterator();
      do
      {
        if (!it.hasNext())
          break;
        PortSpec port = (PortSpec)it.next();
        portsInfo.acquire(port);
      }
      while (i == 0);
    }
  }

  public void unregisterPorts(LaneBucket bucket, boolean atSource)
  {
    int i = PenaltyCalculator.interruptFlag;
    NodePortsInfo portsInfo = this.portSets[(atSource ? 0 : 1)];
    if (portsInfo != null)
    {
      Iterator it = findCandidates(bucket, atSource).iterator();
      do
      {
        if (!it.hasNext())
          break;
        PortSpec port = (PortSpec)it.next();
        portsInfo.release(port);
      }
      while (i == 0);
    }
  }

  private void buildPointMaps()
  {
    int i = PenaltyCalculator.interruptFlag;
    List sourceFixed = this.fixedCandidates[0];
    List targetFixed = this.fixedCandidates[1];
    PortSpec port;
    Location point;
    if (sourceFixed != null)
    {
      // Each map is sized to its fixed list, and each point is the end node's location plus the
      // port offset.
      this.sourcePoints = new HashMap(sourceFixed.size());
      Iterator it = sourceFixed.iterator();
      do
      {
        if (!it.hasNext())
          break;
        port = (PortSpec)it.next();
        point = portPoint(port, this.edge.source());
        this.sourcePoints.put(port, point);
        if (i != 0)
          return;
      }
      while (i == 0);
    }
    if (targetFixed != null)
    {
      this.targetPoints = new HashMap(targetFixed.size());
      Iterator it = targetFixed.iterator();
      do
      {
        if (!it.hasNext())
          break;
        port = (PortSpec)it.next();
        point = portPoint(port, this.edge.target());
        this.targetPoints.put(port, point);
      }
      while (i == 0);
    }
  }

  /**
   * Side values 1 and 2 compare y against maxY in opposite directions, and 4 and 8 compare maxX
   * against x in opposite directions, so the end cell must border the next cell on that side. Any
   * other value, such as 255, accepts every pair of cells.
   */
  private static boolean isCompatible(GridCell endCell, GridCell nextCell, PortSpec port)
  {
    if (port.getSide() == 1)
      return endCell.getY() == nextCell.getMaxY();
    if (port.getSide() == 2)
      return endCell.getMaxY() == nextCell.getY();
    if (port.getSide() == 4)
      return endCell.getMaxX() == nextCell.getX();
    if (port.getSide() == 8)
      return endCell.getX() == nextCell.getMaxX();
    return true;
  }

  private static Location portPoint(PortSpec port, Node node)
  {
    LayoutGraph layoutGraph = (LayoutGraph)node.getGraph();
    // For example, a node location of (100, 50) with a port offset of (10, -5) gives the point
    // (110, 45).
    Location location = layoutGraph.getLocation(node);
    double pointX = location.getX() + port.getOffsetX();
    double pointY = location.getY() + port.getOffsetY();
    return new Location(pointX, pointY);
  }
}
