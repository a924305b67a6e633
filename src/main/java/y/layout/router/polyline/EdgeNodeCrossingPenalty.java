/*
 * Charges the node crossing weight when a path step passes between grid cells whose stored node
 * lists show it entering or leaving a node's area. setContext takes the hierarchy used to exclude
 * nodes. initialize reads the weight and, when it is positive, keeps the edge's source and target
 * and the current and last cell rectangles; reset clears them. nodePenalty checks the step from
 * the parent's cell into the node's cell. edgePenalties checks the step from the node's cell into
 * targetSide and gives every box the same penalty.
 */
package y.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.geom.Rectangle2D2;
import y.graph.ChainList;
import y.graph.Node;
import y.layout.PortCandidate;
import layout.grouping.ReachabilityChecker;

class EdgeNodeCrossingPenalty extends PenaltyCalculator {

  private static final double EPSILON = 1.0E-6;

  private int crossingCount;

  private Node currentEdge;
  private Node lastEdge;

  private Rectangle2D2 currentBox;
  private Rectangle2D2 lastBox;

  private ReachabilityChecker labelNodes;
  private boolean active;

  protected void reset() {
    super.reset();
    currentEdge = null;
    lastEdge = null;
    currentBox=null;
    lastBox=null;
    labelNodes = null;
  }

  protected void setContext(RoutingContext2 routingContext) {
    super.setContext(routingContext);
    labelNodes = routingContext.getHierarchy();

  }

  protected void initialize(RoutingContext level) {
    super.initialize(level);
    crossingCount = level.getConfig().getPenaltyConfig().getNodeCrossingWeight();
    this.active = crossingCount > 0;
    if(active) {
      currentEdge = level.getEdge().source();
      lastEdge = level.getEdge().target();
      currentBox = level.getCurrentCell().getRect();
      lastBox = level.getLastCell().getRect();
    }
  }

  protected double nodePenalty(SearchNode searchNode) {
    if(!active) {
      return 0;
    }
    double cost = 0;
    if (searchNode.getParent() != null) {
      GridCell from = searchNode.getCell();
      GridCell to = searchNode.getParent().getCell();
      // The parent cell's nodes act as the earlier cell and this cell's nodes as the later cell,
      // matching the argument order used by crossesNode.
      ChainList srcList = new ChainList(getNodes(to));
      ChainList dstList = new ChainList(getNodes(from));
      if (crossesEdges(searchNode.getParent(), srcList, dstList)) {
        cost += crossingCount;
      }
    }
    return cost;
  }

  double[] edgePenalties(SearchNode searchNode,
                         GridCell targetSide,
                         Box2[] boxes,
                         EdgeRoutingInfo[] groups,
                         double[] penalties) {

    if (!active) {
      logPenalty("punish node crossing", 0, false);
      return new double[boxes.length];
    }

    double penalty = 0;
    if (crossesNode(searchNode, targetSide)) {
      penalty = crossingCount;
    }

    // A new zero-filled array is returned on every call, and it is filled only when the step
    // crosses a node.
    double[] result = new double[boxes.length];
    if(penalty > 0) {
      Arrays.fill(result, penalty);
    }
    logPenalty("punish node crossing", penalty, false);
    return result;
  }

  private List getNodes(GridCell cell) {
    // Reads the list that NodeBoundsPlacer.finishCell stores under DataKeys.NODES.
    return (List) cell.get(DataKeys.NODES);
  }

  private boolean hasForeignNode(GridCell cell) {
    List l = getNodes(cell);
    for (Iterator i = l.iterator(); i.hasNext();) {
      Node n = (Node) i.next();
      if (!labelNodes.isExcluded(n)) {
        if(n != currentEdge) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean crossesNode(SearchNode searchNode, GridCell targetCell) {
    List l = getNodes(targetCell);
    List l2 = getNodes(searchNode.getCell());
    return crossesEdges(searchNode, l2, l);
  }

  private boolean crossesEdges(SearchNode parent, List fromNodes, List toNodes) {
    Node n = findCrossingEdge(fromNodes, toNodes);
    // A step into a node costs, unless the node intersects the last cell's rectangle or holds one
    // of the edge's fixed port candidates. If such an exempt node is found, the out-of-node check
    // below still runs.
    if (n != null && !isGotoEdge(n) && !touchesAllNeighbours(n)) {
      return true;
    }
    // A step out of a node costs only for an exempt node, and then only when isCrossingChain
    // holds; leaving any other node is free.
    n = findUnmatchedEdge(fromNodes, toNodes);
    if (n != null) {
      if (isGotoEdge(n) || touchesAllNeighbours(n)) {
        return isCrossingChain(parent);
      }
      return false;
    }
    return false;
  }

  /**
   * Walks up the path until a cell that is not ignored and a cell that is not open
   * have been met and returns whether both were found.
   */
  private boolean isCrossingChain(SearchNode parent) {
    // Example: the parent cell is both ignored and open, and the grandparent cell is neither.
    // After two steps both flags are false, so the result is true. If the root is reached while
    // one flag is still true, the result is false.
    boolean srcIgnored = true;
    boolean dstIgnored = true;
    SearchNode curr = parent;
    while ((dstIgnored || srcIgnored) && curr != null) {
      dstIgnored &= getLayoutInfo().isIgnored(curr.getCell());
      srcIgnored &= getLayoutInfo().isOpen(curr.getCell());
      curr = curr.getParent();
      if (interruptFlag != 0) {
        break;
      }
    }
    return !dstIgnored && !srcIgnored;
  }

  private boolean isGotoEdge(Node n) {
    return boxIntersects(lastBox, n);
  }

  /** Checks whether one of the fixed port candidates of the edge lies within the given node. */
  private boolean touchesAllNeighbours(Node n) {
    // Only fixed candidates are checked; an edge without any fixed candidates never exempts a node
    // here.
    PortCandidates candidates = getContext().getPortCandidates(getLayoutInfo().getEdge());
    List fixed = candidates.getFixedCandidates(false);
    if (!fixed.isEmpty()) {
      Rectangle2D2 b = getContext().getEdgeInfo().getBounds(n);
      for (Iterator i = fixed.iterator(); i.hasNext();) {
        PortCandidate candidate = (PortCandidate) i.next();
        if (b.contains(candidates.getPoint(candidate, false))) {
          return true;
        }
      }
      return false;
    }
    return false;
  }


  private boolean isBoxHit(Node n) {
    return boxIntersects(currentBox, n);
  }

  private boolean boxIntersects(Rectangle2D2 b, Node n) {
    Rectangle2D2 bn = getContext().getEdgeInfo().getBounds(n);
    // The node bounds grow by EPSILON on every side, so a rectangle that only touches the node
    // border still counts as intersecting.
    return new Rectangle2D2(bn.getX() - EPSILON,
                                 bn.getY() - EPSILON,
                                 bn.getWidth() + 2 * EPSILON,
                                 bn.getHeight() + 2 * EPSILON).intersects(b);
  }

  private Node findCrossingEdge(List fromNodes, List toNodes) {
    for (Iterator i = toNodes.iterator(); i.hasNext();) {
      Node n = (Node) i.next();
      if(labelNodes.isExcluded(n)) {
           continue;
      }
      // Returns the first non-excluded node of the later cell that the earlier cell lacks. If the
      // earlier cell holds the edge's source, the first non-excluded node is returned regardless.
      if (!fromNodes.contains(n)) {
        return n;
      } else if(fromNodes.contains(getLayoutInfo().getEdge().source())) {
        return n;
      }
    }
    return null;
  }

  private Node findUnmatchedEdge(List fromNodes, List toNodes) {
    for (Iterator i = fromNodes.iterator(); i.hasNext();) {
      Node n = (Node) i.next();
      if(labelNodes.isExcluded(n)) {
        continue;
      }
      // Returns the first non-excluded node of the earlier cell that the later cell lacks, meaning
      // the step leaves that node's area.
      if (!toNodes.contains(n)) {
        return n;
      }
    }
    return null;
  }
}
