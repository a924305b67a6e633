/*
 * Step of the path search, linked to its parent so a path can be walked back to its start, as the
 * penalty stages do. Besides the cell, the remaining interval and the entry side, it carries the
 * accumulated cost, an offset, three flags and a heap entry handle. It also holds the routing info
 * of the segment leading here and the overlap list rect that CrossingCostPenalty.assignSide fills.
 */
package y.layout.router.polyline;

import y.graph.ChainList;
import layout.sequence.LabelSide;

/**
 * General data object that holds information about the state at a step during the path search.
 * It keeps track of the current path cell, the remaining available segment interval (where the
 * path could continue), and a set of values that help to optimize the route.
 */
public class SearchNode {
  private GridCell cell;
  private SearchNode parent;
  private Box2 interval;
  private LabelSide pathLabels;
  private boolean flagA;

  private double cost;
  private double offset;
  /**
   * Holds the overlap segments copied by CrossingCostPenalty.assignSide, which findCrossingPair
   * searches by edge pair.
   */
  ChainList rect;

  IndexedHeap.HeapEntry atRef;
  private boolean flagB;
  private boolean flagC;
  /**
   * Routing info of the segment into this node; CrossingCostPenalty walks these up the parent
   * chain to shift segments that can still move.
   */
  private EdgeRoutingInfo nodeInfo;
  private Box2 nodeInterval;

  public SearchNode(GridCell cell) {
    this.cell = cell;
  }

  /**
   * Copies every field except nodeInterval, which stays null. References such as parent, interval,
   * rect and atRef are shared, not cloned.
   */
  public SearchNode(SearchNode src) {
    this(src.cell);

    this.parent = src.parent;
    this.interval = src.interval;
    this.pathLabels = src.pathLabels;
    this.flagA = src.flagA;
    this.cost = src.cost;
    this.offset = src.offset;
    this.rect = src.rect;
    this.atRef = src.atRef;
    this.flagB = src.flagB;
    this.flagC = src.flagC;
    this.nodeInfo = src.nodeInfo;
  }

  /**
   * Shows only the cell id, the interval and the cost; a missing interval prints as a dash.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("cellRect: ")
        .append(cell.getId())
        .append("\ninterval: ")
        .append(interval == null ? "-" : interval.getInterval().toString())
        .append("\ncosts: ")
        .append(cost)
        .append("\n");

    return sb.toString();
  }


  public GridCell getCell() {
    return cell;
  }

  public SearchNode getParent() {
    return parent;
  }

  public void setParent(SearchNode parent) {
    this.parent = parent;
  }

  public Box2 getInterval() {
    return interval;
  }

  public void setInterval(Box2 interval) {
    this.interval = interval;
  }

  public LabelSide getPathLabels() {
    return pathLabels;
  }

  public void setPathLabels(LabelSide pathLabels) {
    this.pathLabels = pathLabels;
  }

  boolean isFlagA() {
    return flagA;
  }

  void setFlagA(boolean flagA) {
    this.flagA = flagA;
  }

  public double getCost() {
    return cost;
  }

  public void setCost(double cost) {
    this.cost = cost;
  }

  public double getOffset() {
    return offset;
  }

  public void setOffset(double label) {
    this.offset = label;
  }

  boolean isFlagB() {
    return flagB;
  }

  void setFlagB(boolean flagB) {
    this.flagB = flagB;
  }

  Box2 getNodeInterval() {
    return nodeInterval;
  }

  void setNodeInterval(Box2 nodeInterval) {
    this.nodeInterval = nodeInterval;
  }

  boolean isFlagC() {
    return flagC;
  }

  void setFlagC(boolean flagC) {
    this.flagC = flagC;
  }

  public EdgeRoutingInfo getNodeInfo() {
    return nodeInfo;
  }

  public void setNodeInfo(
      EdgeRoutingInfo nodeInfo) {
    this.nodeInfo = nodeInfo;
  }
}
