/*
 * A PenaltyCalculator that charges the group padding setting when a search step enters or leaves
 * group nodes. initialize reads the padding and stays inactive unless it is positive; when active
 * it caches the edge's end nodes and boxes, and setContext supplies the group hierarchy.
 * nodePenalty looks at the step's cell and its parent's cell, while edgePenalties compares the
 * step's cell with a candidate cell, both using the node lists cells hold under CHILD_NODES.
 */
package y.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import y.base.Node;
import y.geom.Rectangle2D2;
import layout.sequence.LayoutGraph;
import layout.grouping.ReachabilityChecker;

class GroupCrossingPunisher extends PenaltyCalculator {
  /**
   * Added to each side of a node's bounds in isInsideRect, so a box that only touches the node
   * still counts; e.g. width 10 becomes 10.000002.
   */
  private static final double EPSILON = 1.0E-6D;
  
  private int penalty;
  
  private Node sourceNode;
  
  private Node targetNode;
  
  private Rectangle2D2 sourceBox;
  
  private Rectangle2D2 targetBox;
  
  private ReachabilityChecker hierarchy;
  
  private boolean active;
  
  protected void reset() {
    super.reset();
    this.sourceNode = null;
    this.targetNode = null;
    this.sourceBox = null;
    this.targetBox = null;
    this.hierarchy = null;
  }
  
  protected void setContext(RoutingContext2 context) {
    super.setContext(context);
    this.hierarchy = context.getHierarchy();
  }
  
  protected void initialize(RoutingContext info) {
    super.initialize(info);
    this.penalty = info.getLayoutContext().getSettings().getGroupPadding();
    // A padding of 0 turns the calculator off; the end nodes and boxes are then not read.
    this.active = (this.penalty > 0);
    if (this.active) {
      this.sourceNode = info.getGraphInfo().getSourceNode();
      this.targetNode = info.getGraphInfo().getTargetNode();
      this.sourceBox = info.getEdgeRouting().getSourceBox();
      this.targetBox = info.getNodeRouting().getTargetBox();
    } 
  }
  
  /**
   * A step with no parent costs 0; otherwise the padding is charged once, even when both the
   * step's cell and its parent's cell cross a group.
   */
  protected double nodePenalty(SearchNode node) {
    if (!this.active)
      return 0.0D; 
    double penalty = 0.0D;
    if (node.getParent() != null) {
      GridCell fromCell = node.getCell();
      GridCell toCell = node.getParent().getCell();
      boolean sourceValue = crossesGroup(fromCell);
      boolean targetValue = crossesGroup(toCell);
      if (sourceValue || targetValue)
        penalty += this.penalty; 
    } 
    return penalty;
  }
  
  /**
   * Every box gets the same value: the padding when moving from the step's cell into this cell
   * crosses a group boundary, else 0; inactive gives all zeros.
   */
  double[] edgePenalties(SearchNode node, GridCell cell, Box2[] boxes, EdgeRoutingInfo[] edges, double[] values) {
    if (!this.active) {
      logPenalty("punish group node crossing", 0.0D, false);
      return new double[boxes.length];
    } 
    double penalty = 0.0D;
    if (crossesGroupBoundary(node, cell))
      penalty = this.penalty; 
    double[] results = new double[boxes.length];
    if (penalty > 0.0D)
      Arrays.fill(results, penalty); 
    logPenalty("punish group node crossing", penalty, false);
    return results;
  }
  
  /**
   * True at the first group node in the cell that is not on the source node's parent chain; a cell
   * without group nodes, or holding only such ancestors, gives false.
   */
  private boolean crossesGroup(GridCell cell) {
    int measureTime = PenaltyCalculator.interruptFlag;
    Iterator iterator = getChildNodes(cell).iterator();
    while (iterator.hasNext()) {
      Node node = (Node)iterator.next();
      if (this.hierarchy.isGroupNode(node)) {
        boolean childValue = isGroupAncestorOfTarget(node);
        if (measureTime != 0)
          return childValue; 
        if (!childValue)
          return true; 
      } 
    } 
    return false;
  }
  
  private boolean crossesGroupBoundary(SearchNode sourceCell, GridCell cell) {
    List sourceChildren = getChildNodes(sourceCell.getCell());
    List targetChildren = getChildNodes(cell);
    // A group present in the new cell but not the current one is an entry, and it costs unless its
    // bounds touch the target box.
    Node inner = findEntryNode(sourceChildren, targetChildren);
    if (inner != null && !isNearTarget(inner))
      return true; 
    Node outer = findExitNode(sourceChildren, targetChildren);
    if (outer != null) {
      boolean sourceValue = isNearSource(outer);
      boolean targetValue = isNearTarget(outer);
      // leaving a group near the target counts unless it is the source node, or the target node near the source
      if (targetValue && outer != this.sourceNode && (!sourceValue || outer != this.targetNode))
        return true; 
    } 
    return false;
  }
  
  private boolean isNearTarget(Node node) {
    return isInsideRect(this.targetBox, node);
  }
  
  private boolean isNearSource(Node node) {
    return isInsideRect(this.sourceBox, node);
  }
  
  private boolean isInsideRect(Rectangle2D2 rect, Node node) {
    LayoutGraph graph = getContext().getEdgeInfo();
    Rectangle2D2 bounds = graph.getBoundingBox(node);
    bounds = new Rectangle2D2(bounds.getX() - 1.0E-6D, bounds.getY() - 1.0E-6D, bounds.getWidth() + 2.0E-6D, bounds.getHeight() + 2.0E-6D);
    return bounds.intersects(rect);
  }
  
  /**
   * Returns the first group node in targetChildren missing from sourceChildren, or null; later
   * matches are ignored, and findExitNode mirrors this with the lists swapped.
   */
  private Node findEntryNode(List sourceChildren, List targetChildren) {
    for (Iterator iter = targetChildren.iterator(); iter.hasNext(); ) {
      Node node = (Node)iter.next();
      if (this.hierarchy.isGroupNode(node) && !sourceChildren.contains(node))
        return node; 
    } 
    return null;
  }
  
  private Node findExitNode(List sourceChildren, List targetChildren) {
    for (Iterator iter = sourceChildren.iterator(); iter.hasNext(); ) {
      Node node = (Node)iter.next();
      if (this.hierarchy.isGroupNode(node) && !targetChildren.contains(node))
        return node; 
    } 
    return null;
  }
  
  /**
   * True when group lies on the parent chain of the edge's source node.
   */
  private boolean isGroupAncestorOfTarget(Node group) {
    Node source = getLayoutInfo().getGraphInfo().getSourceNode();
    return isAncestor(group, source);
  }
  
  /**
   * Walks parent links from child up to, but not including, the hierarchy root, so child itself
   * matches and the root never does.
   */
  private boolean isAncestor(Node ancestor, Node child) {
    int measureTime = PenaltyCalculator.interruptFlag;
    Node parent = child;
    while (parent != this.hierarchy.getRoot()) {
      if (parent == ancestor)
        return true; 
      parent = this.hierarchy.parentOf(parent);
      if (measureTime != 0)
        break; 
    } 
    return false;
  }
  
  private List getChildNodes(GridCell cell) {
    return (List)cell.get(DataKeys.CHILD_NODES);
  }
}
