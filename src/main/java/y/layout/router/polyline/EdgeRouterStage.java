/*
 * Wraps a RoutingCallback and serves as the SweepSource that cell stages query, forwarding most
 * lookups to the delegate. attach stores the context, computes the largest node radius, listens to
 * the delegate when it is Listenable, initializes each CellStage listener, then hands the
 * collected items and a padded bounding box to the delegate. Callbacks from the delegate are
 * relayed to registered listeners; notifyStart first gives the cell an IntervalSweep. detach
 * undoes attach and empties the item state here and in the delegate, so attach must come before
 * notifyStart or getPathsOf.
 */
package y.layout.router.polyline;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import y.base.ChainList;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.Rectangle2D2;
import layout.sequence.LayoutGraph;
import layout.sequence.PointUtil;

public class EdgeRouterStage implements SweepSource, Listenable, Listenable.Listener {
  /**
   * Padding on each side of the routing bounds; computeBounds writes it as the literals 100 and
   * 200 rather than reading this field.
   */
  static final double MARGIN = 100.0D;
  
  private final RoutingCallback delegate;
  
  private final List listeners;
  
  /**
   * Maps each item given to addItem to its pair; adding the same item again replaces the map entry
   * while the older pair stays in cellList.
   */
  private final HashMap itemMap;
  
  private final ChainList cellList;
  
  private RoutingContext2 context;
  
  /**
   * Largest node radius, recomputed on every attach and passed to each IntervalSweep built in
   * notifyStart.
   */
  private double maxRadius;
  
  public EdgeRouterStage(RoutingCallback source) {
    this.delegate = source;
    this.cellList = new ChainList();
    this.listeners = new ArrayList();
    this.itemMap = new HashMap();
  }
  
  protected RoutingCallback getDelegate() {
    return this.delegate;
  }
  
  public void addListener(Listenable.Listener listener) {
    this.listeners.add(listener);
  }
  
  public void removeListener(Listenable.Listener listener) {
    this.listeners.remove(listener);
  }
  
  public void attach(RoutingContext2 context) {
    int measureTime = PenaltyCalculator.interruptFlag;
    this.context = context;
    // Must follow the context assignment, since computeMaxRadius reads the context.
    this.maxRadius = computeMaxRadius();
    if (this.delegate instanceof Listenable)
      ((Listenable)this.delegate).addListener(this); 
    // Runs before computeBounds, so any items CellStages add during initialize are in cellList
    // when the bounds and the list reach the delegate.
    int i = 0;
    for (; i < this.listeners.size(); i++) {
      if (measureTime != 0)
        break; 
      if (this.listeners.get(i) instanceof CellStage)
        ((CellStage)this.listeners.get(i)).initialize(context, this); 
    } 
    Rectangle2D2 rect = computeBounds(context.getEdgeInfo(), this.cellList);
    this.delegate.addRoutes(this.cellList, rect);
  }
  
  /**
   * Bounds of the node bounds plus every edge the provider does not exclude (via
   * PointUtil.boundsOf), widened by each pair's rectangle, then grown by 100 on every side.
   * Example: a union of x=0, y=0, w=50, h=40 becomes x=-100, y=-100, w=250, h=240.
   */
  Rectangle2D2 computeBounds(LayoutGraph info, List nodeList) {
    int measureTime = PenaltyCalculator.interruptFlag;
    EdgeList list = new EdgeList();
    NodeDataProvider nodeInfo = this.context.getContext();
    EdgeCursor edges = info.edges();
    while (edges.ok()) {
      Edge edge = edges.current();
      if (!nodeInfo.isExcluded(edge, info))
        list.add(edge); 
      edges.next();
      if (measureTime != 0)
        break; 
    } 
    Rectangle2D rect = PointUtil.boundsOf(info, info.getNodeBounds(), list.asList());
    for (RectObjectPair pair : (List<RectObjectPair>)nodeList) {
      Rectangle2D2 dbRect = pair.getBounds();
      if (measureTime != 0)
        return dbRect; 
      // Rectangle2D.union writes into its third argument, so rect grows in place.
      Rectangle2D.union(rect, new Rectangle2D.Double(dbRect.getX(), dbRect.getY(), dbRect.getWidth(), dbRect.getHeight()), rect);
      if (measureTime != 0)
        break; 
    } 
    // grow the bounds by the margin on every side
    Rectangle2D2 result = new Rectangle2D2(rect.getX() - 100.0D, rect.getY() - 100.0D, rect.getWidth() + 200.0D, rect.getHeight() + 200.0D);
    return result;
  }
  
  public List getNodeList(GridCell cell) {
    return this.delegate.getNodeList(cell);
  }
  
  /**
   * Keeps only the delegate's items whose label is a Node, in delegate order; a null or empty list
   * yields an empty list, never null.
   */
  public List getNodes(GridCell cell) {
    int measureTime = PenaltyCalculator.interruptFlag;
    List list = this.delegate.getRoutesFor(cell);
    List nodeList = new ArrayList();
    if (list != null && !list.isEmpty())
      for (RectObjectPair pair : (List<RectObjectPair>)list) {
        if (pair.getLabel() instanceof Node) {
          if (measureTime != 0)
            return nodeList; 
          nodeList.add(pair.getLabel());
          if (measureTime != 0)
            break; 
        } 
      }  
    return nodeList;
  }
  
  public List getAllItems(GridCell cell) {
    return this.delegate.getRoutesFor(cell);
  }
  
  /**
   * Works only for items registered through addItem since the last detach; anything else raises
   * IllegalArgumentException instead of returning null.
   */
  public List getPathsOf(Node node) {
    RectObjectPair pair = (RectObjectPair)this.itemMap.get(node);
    if (pair != null)
      return this.delegate.getRouteOf(pair); 
    throw new IllegalArgumentException("Unknown node");
  }
  
  public List getRectItems(Rectangle2D2 region) {
    return this.delegate.getRectItems(region);
  }
  
  public Rectangle2D2 getArea() {
    return this.delegate.getArea();
  }
  
  /**
   * Releases CellStages first, then stops listening to the delegate and drops the context and all
   * items, so the next attach starts empty.
   */
  public void detach() {
    int measureTime = PenaltyCalculator.interruptFlag;
    int i = 0;
    for (; i < this.listeners.size(); i++) {
      if (measureTime != 0)
        break; 
      if (this.listeners.get(i) instanceof CellStage)
        ((CellStage)this.listeners.get(i)).release(); 
    } 
    if (this.delegate instanceof Listenable)
      ((Listenable)this.delegate).removeListener(this); 
    this.context = null;
    this.itemMap.clear();
    this.cellList.clear();
    this.delegate.clearRoutes();
  }
  
  public void notifyUpdate(GridCell cell, List nodes) {
    int measureTime = PenaltyCalculator.interruptFlag;
    // Relays from the last registered listener to the first; notifyFinish and notifyStart use the
    // same order.
    int i = this.listeners.size() - 1;
    while (i >= 0) {
      ((Listenable.Listener)this.listeners.get(i)).notifyUpdate(cell, nodes);
      i--;
      if (measureTime != 0)
        break; 
    } 
  }
  
  public void notifyFinish(GridCell cell) {
    int measureTime = PenaltyCalculator.interruptFlag;
    int i = this.listeners.size() - 1;
    while (i >= 0) {
      ((Listenable.Listener)this.listeners.get(i)).notifyFinish(cell);
      i--;
      if (measureTime != 0)
        break; 
    } 
  }
  
  public void notifyStart(GridCell cell) {
    int measureTime = PenaltyCalculator.interruptFlag;
    // Each cell gets a fresh IntervalSweep from maxRadius and the current settings before any
    // listener hears of it; this needs an attached context.
    cell.setSideSet(new IntervalSweep(cell, this.maxRadius, this.context.getContext().getSettings()));
    int i = this.listeners.size() - 1;
    while (i >= 0) {
      ((Listenable.Listener)this.listeners.get(i)).notifyStart(cell);
      i--;
      if (measureTime != 0)
        break; 
    } 
  }
  
  /**
   * Starts at 0, so a graph without nodes gives 0.
   */
  private double computeMaxRadius() {
    int measureTime = PenaltyCalculator.interruptFlag;
    double radius = 0.0D;
    NodeDataProvider info = this.context.getContext();
    NodeCursor edges = this.context.getEdgeInfo().getNodes().nodeCursor();
    while (edges.ok()) {
      radius = Math.max(radius, info.nodeInfo(edges.current()).getRadius());
      edges.next();
      if (measureTime != 0)
        return radius; 
    } 
    return radius;
  }
  
  public RectObjectPair addItem(Rectangle2D2 rect, Object item) {
    RectObjectPair pair = new RectObjectPair(rect, item);
    this.itemMap.put(item, pair);
    this.cellList.add(pair);
    return pair;
  }
  
  public RectObjectPair getItem(Object node) {
    return (RectObjectPair)this.itemMap.get(node);
  }
}
