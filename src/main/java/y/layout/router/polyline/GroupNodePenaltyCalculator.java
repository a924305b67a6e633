package y.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.geom.Rectangle2D2;
import y.graph.Node;
import layout.grouping.ReachabilityChecker;

/**
 * Penalizes paths that come too close to group nodes.
 */
class GroupNodePenaltyCalculator extends PenaltyCalculator {
  /** The target node of the routed edge */
  private Node secondGroupNode;
  /** The source node of the routed edge */
  private Node minimalGroupNode;
  private Rectangle2D2 rightBounds;
  private Rectangle2D2 leftBounds;
  private int penaltyWeight;
  private boolean enabled;
  private ReachabilityChecker groupNodeFilter;

  protected void reset() {
    super.reset();
    minimalGroupNode = null;
    secondGroupNode = null;
    rightBounds = null;
    leftBounds = null;
    groupNodeFilter = null;
  }

  protected void setContext(RoutingContext2 p_context) {
    super.setContext(p_context);
    // used to filter the group nodes stored at the grid cells
    this.groupNodeFilter = p_context.getHierarchy();
  }

  protected void initialize(RoutingContext p_e) {
    super.initialize(p_e);

    this.minimalGroupNode = p_e.getEdge().getSource();
    this.secondGroupNode = p_e.getEdge().getTarget();
    this.rightBounds = p_e.getRightNodeInfo().getBounds();
    this.leftBounds = p_e.getCurrentCell().getBounds();
    this.penaltyWeight = p_e.getOptions().getPenaltySettings().getPenaltyWeight();
    // A zero or negative weight disables both the edge penalty and the node penalty.
    this.enabled = this.penaltyWeight > 0;
  }

  /**
   * Returns the same penalty for each given range if the step violates a group node.
   *
   * @param p_ctx      the search node of the partial path that is already traversed.
   * @param p_cell     the grid cell of the next step.
   * @param p_weights  the ranges to calculate penalties for.
   * @param p_target   the routing information for the ranges.
   * @param p_penalties the penalties calculated so far.
   * @return a <code>double</code>-array with an entry for each range.
   * @see SearchNode
   */
  double[] edgePenalties(SearchNode p_ctx, GridCell p_cell, Interval[] p_weights,
                         EdgeRoutingInfo[] p_target, double[] p_penalties) {
    if (!enabled) {
      logPenalty("punish minimal group node to edge distance", 0, false);
      return new double[p_weights.length];
    }

    double penalty = 0;

    if (isGroupViolation(p_ctx, p_cell)) {
      // One flat penalty that is the same for every range.
      penalty = penaltyWeight;
    }

    double[] result = new double[p_weights.length];
    if (penalty > 0) {
      Arrays.fill(result, penalty);
    }

    logPenalty("punish minimal group node to edge distance", penalty, false);
    return result;
  }

  protected double nodePenalty(SearchNode p_ctx) {
    if (!enabled) {
      return 0;
    }
    double result = 0d;
    GridCell cell = p_ctx.getCell();
    // The root node has no parent and is never penalized.
    if (p_ctx.getParent() != null) {
      // check the current and the parent cell for group nodes other than the source node
      GridCell parentCell = p_ctx.getParent().getCell(); 
      boolean violationCurrent = hasForeignGroupNode(cell);
      boolean violationParent = hasForeignGroupNode(parentCell);
      // The penalty is added only once, even when both cells hold a foreign group node.
      if (violationCurrent || violationParent)
        result += penaltyWeight;
    }
    return result;
  }
  
  private boolean hasForeignGroupNode(GridCell cell) {
    List labels = groupNodes(cell);
    for (Iterator it = labels.iterator(); it.hasNext(); ) {
      Node group = (Node)it.next();
      if (groupNodeFilter.accepts(group)) {
        // Only the source node is exempt; the target node still counts as foreign.
        if (group != this.minimalGroupNode) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isGroupViolation(SearchNode p_ctx, GridCell p_cell) {
    GridCell cell = p_ctx.getCell();
    List labels = groupLabels(cell);
    List dists = groupNodes(cell);
    List dists2 = groupNodes(p_cell);

    // a group node of the next cell that the current cell neither contains nor is labeled with
    Node group = findFreeNode(dists, dists2, labels);
    if (group != null) {
      // A group node that first appears in the next cell counts as a violation only if its
      // inset-enlarged box misses the current cell bounds.
      if (!overlapsLeftBounds(group)) {
        return true;
      }
    }

    // a group node of the current cell that the next cell neither contains nor is labeled with
    Node rightGroup = findFreeNodeAlternate(dists, dists2, groupLabels(p_cell));
    if (rightGroup != null) {
      boolean isTargetNodeBounds = overlapsRightBounds(rightGroup);
      boolean isSourceNodeBounds = overlapsLeftBounds(rightGroup);

      boolean isPossibleTangentSource = isSourceNodeBounds && (rightGroup == this.minimalGroupNode);
      boolean isPossibleTangentTarget = isTargetNodeBounds && (rightGroup == this.secondGroupNode);
      // A group node left behind is tolerated if it is the source node, or if it is the target
      // node overlapping the target bounds.
      if (isSourceNodeBounds && !isPossibleTangentSource && !isPossibleTangentTarget) {
        return true;
      }
    }
    return false;
  }

  private boolean overlapsLeftBounds(Node group) {
    return overlaps(leftBounds, group);
  }

  private boolean overlapsRightBounds(Node group) {
    return overlaps(rightBounds, group);
  }

  private boolean overlaps(Rectangle2D2 bounds, Node group) {
    double insets = getContext().getConfiguration().getGroupNodeInsets();
    Rectangle2D2 r = getContext().getNodeLayout().getBox(group);
    // The box is enlarged by the insets on every side: a box (10, 10, 20, 20) with insets 5
    // becomes (5, 5, 30, 30).
    Rectangle2D2 r2 = new Rectangle2D2(
        r.getX() - insets, r.getY() - insets,
        r.getWidth() + (2d * insets), r.getHeight() + (2d * insets));
    return r2.intersects(bounds);
  }

  /**
   * Returns the first group node accepted by the filter, in list order, that is absent from both
   * of the other lists.
   */
  private Node findFreeNode(List p_dists, List p_dists2, List p_labels) {
    for (Iterator it = p_dists2.iterator(); it.hasNext();) {
      Node label = (Node) it.next();
      if (groupNodeFilter.accepts(label)) {
        if (!p_dists.contains(label) && !p_labels.contains(label)) {
          return label;
        }
      }
    }
    return null;
  }

  private Node findFreeNodeAlternate(List p_dists, List p_dists2, List p_labels) {
    for (Iterator it = p_dists.iterator(); it.hasNext();) {
      Node label = (Node) it.next();
      if (groupNodeFilter.accepts(label)) {
        if (!p_dists2.contains(label) && !p_labels.contains(label)) {
          return label;
        }
      }
    }
    return null;
  }

  private List groupNodes(GridCell cell) {
    return (List)cell.get(DataKeys.GROUP_NODES);
  }
  private List groupLabels(GridCell cell) {
    return (List)cell.get(DataKeys.GROUP_LABELS);
  }
}
