/*
 * Penalizes and restricts path segments that reach into the corners of the routed edge's source
 * and target nodes, where a corner is the margin-wide end of a node side. initialize enables the
 * stage only when both the margin and the corner weight are positive, and then registers it as a
 * border adapter; beginLayout and beforeRouting remove that registration again. nodePenalty
 * charges the weight for the first step out of the source, and setCandidates builds start nodes
 * whose intervals are already trimmed to the corner-free part. For the step into the target,
 * edgePenalties sets minX, maxX and cornerHit, which edgePenalty reads, and visitPath adds trimmed
 * border boxes.
 */
package y.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

import y.geom.Location;
import y.geom.Rectangle2D2;
import y.graph.Edge;
import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;

/**
 * Strategy for penalizing/restricting the placement of
 * edges in nodes corner regions.
 * <p>
 * Segments that reach into the corner margin of the source or target node
 * are penalized. In addition the border segments at these nodes can be cut
 * so that they keep the edge outside the corner.
 * </p>
 */
class CornerDistancePenalty extends PenaltyCalculator implements PenaltyVisitor {
  /**
   * Tolerance so that an interval ending exactly on the margin boundary is not penalized, and so
   * that overlapsCell accepts cells whose edges match the node border up to rounding.
   */
  private static final double EPSILON = 1.0E-6;

  private double margin;

  /**
   * minX and maxX hold the corner-free range along the crossed border of the target node;
   * edgePenalties sets them and edgePenalty reads them.
   */
  private double minX;
  private double maxX;
  /**
   * True only when the current step goes from a cell not inside the target node into one that is;
   * edgePenalty charges nothing otherwise.
   */
  private boolean cornerHit;

  private int penaltyWeight;
  private boolean enabled = false;

  protected void initialize(RoutingContext level) {
    super.initialize(level);
    margin = level.getConfig().getMargin();
    penaltyWeight = level.getConfig().getPenaltyConfig().getCornerWeight();
    // Example: a margin of 5 with a weight of 0 leaves the stage disabled, so the penalty methods
    // return zero and setCandidates adds nothing.
    enabled = penaltyWeight>0 && margin>0;
    if(enabled) {
      level.getSearch().addBorderAdapter(this);
    }
  }

  protected void beginLayout(RoutingContext level) {
    super.beginLayout(level);
    if(enabled) {
      level.getSearch().removeBorderAdapter(this);
    }
  }

  protected void beforeRouting(RoutingContext level) {
    super.beforeRouting(level);
    if(enabled) {
      level.getSearch().removeBorderAdapter(this);
    }
  }

  /**
   * Penalizes a step out of the source node whose interval reaches into the node's corner margin.
   *
   * @param searchNode the node
   * @return the penalty
   */
  protected double nodePenalty(SearchNode searchNode) {
    if(!enabled) {
      return 0;
    }
    // Steps taken inside ignored cells cost nothing here.
    if(getLayoutInfo().isIgnored(searchNode.getCell())) {
      return 0;
    }
    SearchNode parent = searchNode.getParent();
    // Only a step whose parent cell is ignored is checked; every later step in the path falls
    // through to zero.
    if(parent != null &&  getLayoutInfo().isIgnored(parent.getCell())) {
      Rectangle2D2 nUnderlying = getContext().getEdgeInfo().getBounds(getLayoutInfo().getEdge().source());
      Box2 limit = searchNode.getInterval();

      double minDistance;
      double maxDistance;


      // The allowed range runs along the border. Example: a vertical border, with a source node at
      // y 100, height 40 and margin 5, gives 105..135. An interval of 102..120 starts inside the
      // corner (102 + EPSILON < 105) and costs penaltyWeight.
      if(limit.isVertical()) {
        minDistance = nUnderlying.getY() + margin;
        maxDistance = nUnderlying.getY() + nUnderlying.getHeight() - margin;
        if(interruptFlag != 0) {
          minDistance = nUnderlying.getX() + margin;
          maxDistance = nUnderlying.getX() + nUnderlying.getWidth() - margin;
        }
      } else {
        minDistance = nUnderlying.getX() + margin;
        maxDistance = nUnderlying.getX() + nUnderlying.getWidth() - margin;
      }
      // if at least some of the interval is within the corner radius you get a penalty
      if(limit.getMin() + EPSILON < minDistance
          || limit.getMax()- EPSILON > maxDistance) {
        return penaltyWeight;
      }
    }
    return 0;
  }

  /**
   * Adds start candidates that leave the source node's cells through border segments
   * that keep clear of the node's corner margin.
   *
   * @param startPoints the list the candidates are added to
   */
  protected void setCandidates(List startPoints) {
    if(!enabled) {
      return;
    }
    LayoutGraph lg = getContext().getEdgeInfo();
    RoutingContext layerInfo = getLayoutInfo();
    Box2 border;
    Box2 newBox;

    Rectangle2D2 bounds = lg.getBounds(layerInfo.getEdge().source());
    // Each cell of the routing context becomes an unlinked parent node. Every non-ignored grid
    // neighbour of that cell yields at most one start node, whose interval is the shared border
    // clipped to the corner-free part of the node side.
    int nc = layerInfo.getCellCount();
    for (int i = 0; i < nc; i++) {
      GridCell newCell = layerInfo.getCell(i);
      SearchNode newNode = new SearchNode(newCell);
      for (Iterator k =
          getContext().getContext().getGrid().getNeighbors(newCell).iterator();
          k.hasNext();) {
        GridCell candidate = (GridCell) k.next();
        if (layerInfo.isIgnored(candidate)) {
          continue;
        }
        border = PolylineSearch.borderBetween(newCell, candidate);
        // A nonzero interruptFlag ends both loops, and the candidates added so far stay in the
        // list.
        if (interruptFlag != 0) {
          break;
        }
        if(border.isVertical()) {
          // A side no longer than twice the margin has no corner-free part, so no candidate is
          // made through such a border.
          if (bounds.getHeight() > 2 * margin) {
            double minDistance = Math.max(border.getMin(), bounds.getY() + margin);
            double maxDistance =
                Math.min(
                    border.getMax(),
                    bounds.getY() + bounds.getHeight() - margin);
            // Example: a border of 90..120, with a node at y 100, height 40 and margin 5, gives
            // 105..120. A border of 90..104 gives min 105 > max 104 and is skipped.
            if (minDistance < maxDistance) {
              newBox = new Box2(minDistance, maxDistance, border.getPosition(), true);
              // The entry side is classified from the unlinked source-cell node toward the
              // neighbour, and the result is stored as the start node's path labels.
              LabelSide sidePos = PolylineSearch.classifyEntry(newNode, candidate);
              SearchNode sn = new SearchNode(candidate);
              sn.setParent(newNode);
              sn.setInterval(newBox);
              sn.setPathLabels(sidePos);
              startPoints.add(sn);
            }
          }
        } else if (bounds.getWidth() > 2 * margin) {
          double minDistance = Math.max(border.getMin(), bounds.getX() + margin);
          double maxDistance =
              Math.min(
                  border.getMax(),
                  bounds.getX() + bounds.getWidth() - margin);

          if (minDistance < maxDistance) {
            newBox = new Box2(minDistance, maxDistance, border.getPosition(), false);
            LabelSide sidePos = PolylineSearch.classifyEntry(newNode, candidate);
            SearchNode sn = new SearchNode(candidate);
            sn.setParent(newNode);
            sn.setInterval(newBox);
            sn.setPathLabels(sidePos);
            startPoints.add(sn);
          }
        }
      }
      if(interruptFlag != 0) {
        break;
      }
    }
  }

  double[] edgePenalties(SearchNode searchNode,
                         GridCell targetSide,
                         Box2[] boxes,
                         EdgeRoutingInfo[] groups,
                         double[] penalties) {

    if(!enabled) {
      logPenalty("min node corner dist penalty", 0, false);
      return new double[boxes.length];
    }
    Rectangle2D2 nOld = getContext().getEdgeInfo().getBounds(getLayoutInfo().getEdge().target());
    // These fields are set before delegating to the superclass because edgePenalty reads them, not
    // its arguments.
    cornerHit = (!overlapsCell(nOld, searchNode.getCell()) && overlapsCell(nOld, targetSide));

    if(!cornerHit) {
      logPenalty("min node corner dist penalty", 0, false);
      return new double[boxes.length];
    }

    // Only the first box decides the orientation, so the same range is applied to every box in the
    // array.
    if(boxes[0].isVertical()) {
      minX = nOld.getY() + margin;
      maxX = nOld.getY() + nOld.getHeight() - margin;
      if(interruptFlag != 0) {
        minX = nOld.getX() + margin;
        maxX = nOld.getX() + nOld.getWidth() - margin;
      }
    } else {
      minX = nOld.getX() + margin;
      maxX = nOld.getX() + nOld.getWidth() - margin;
    }

    return super.edgePenalties(searchNode, targetSide, boxes, groups, penalties);
  }

  protected double edgePenalty(SearchNode searchNode,
                               GridCell cell,
                               Box2 b, EdgeRoutingInfo ri, double penalty) {
    // The cost is either 0 or penaltyWeight; there is no gradation by how deep the box reaches
    // into the corner.
    int cost = 0;
    if(cornerHit) {
      if (b.getMin() + EPSILON < minX || b.getMax() - EPSILON > maxX) {
        cost += penaltyWeight;
      }
    }
    reportPenalty("min node corner dist penalty", cost, false);
    return cost;
  }

  /**
   * Adds the part of the given border segment that keeps clear of the target node's
   * corner margin when the path enters the target node's area.
   */
  public void visitPath(SearchNode searchNode,
                        GridCell candidateRight, Box2 limit,
                        List boxes,
                        RoutingContext container) {

    // This check uses only the margin, not enabled.
    if(margin<=0) {
      return;
    }
    Box2 newBox = null;
    LayoutGraph lg = getContext().getEdgeInfo();
    Edge currentEdge = container.getEdge();

    Rectangle2D2 nOld = lg.getBounds(currentEdge.target());
    // The condition matches cornerHit in edgePenalties: the step enters the target node from
    // outside.
    if(!overlapsCell(nOld, searchNode.getCell()) && overlapsCell(nOld, candidateRight)) {
      if (limit.isVertical()) {
        if (nOld.getHeight() > 2 * margin) {
          double minDistance = Math.max(limit.getMin(), nOld.getY() + margin);
          double maxDistance =
              Math.min(
                  limit.getMax(),
                  nOld.getY() + nOld.getHeight() - margin);
          if (minDistance < maxDistance) {
            newBox = new Box2(minDistance, maxDistance, limit.getPosition(), true);
          }
        }
      } else {
        if (nOld.getWidth() > 2 * margin) {
          double minDistance = Math.max(limit.getMin(), nOld.getX() + margin);
          double maxDistance =
              Math.min(limit.getMax(), nOld.getX() + nOld.getWidth() - margin);
          if (minDistance < maxDistance) {
            newBox = new Box2(minDistance, maxDistance, limit.getPosition(), false);
          }
        }
      }
    }
    // When the border lies wholly in a corner, or the side is too short, no box is added for this
    // border.
    if(newBox!=null) {
      boxes.add(newBox);
    }
  }

  /**
   * Checks whether a given rectangle contains a certain cell.
   *
   * @param r the rectangle
   * @param cell the cell
   * @return true if the check was positive
   */
  private static boolean overlapsCell(Rectangle2D2 r, GridCell cell) {
    // Tests containment with EPSILON slack on every edge. Example: r at 0,0 with size 50x50
    // contains the cell spanning 0..50 on both axes, but not a cell spanning x 40..60.
    Location upperLeft = r.getLocation();
    Location bottomRight = new Location(r.x + r.width, r.y + r.height);
    return upperLeft.x - EPSILON < cell.getX() &&
           upperLeft.y - EPSILON < cell.getY() &&
           bottomRight.x + EPSILON > cell.getMaxX() &&
           bottomRight.y + EPSILON > cell.getMaxY();
  }
}
