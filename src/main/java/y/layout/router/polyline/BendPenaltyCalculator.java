/*
 * Computes bend penalties for the path search of one edge: actual costs for the next step, and
 * estimates of the bends still needed to reach the cell held in context2. setContext takes the
 * grid, and initialize caches the bend cost, that cell and, unless some free spec allows every
 * side, one CandidateSides per port candidate. edgePenalties compares the node's direction with
 * the first target's direction and charges bendCost per bend. heuristicPenalty first asks
 * minBends, which calls bendsBetween on the candidate sides, and falls back to tests of the side
 * boxes of context2 against the grid. reset drops the cached references, but bendCost keeps its
 * value until the next initialize.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.geom.Location;
import y.graph.Edge;
import layout.sequence.LabelSide;
import y.layout.PortSpec;

/**
 * Penalizes the bends of the path that is searched for an edge.
 */
class BendPenaltyCalculator extends PenaltyCalculator {
  /**
   * Cost of a single bend, read from the penalty settings in initialize; zero turns every penalty
   * and estimate in this class into 0.
   */
  private int bendCost;
  /**
   * Cell taken from the routing context in initialize; its side boxes and extents are the targets
   * of all heuristic estimates and of sideCandidate.
   */
  private GridCell context2;
  /**
   * Candidate sides per port spec; null means no side constraint, so heuristicPenalty skips the
   * minBends step.
   */
  private ArrayList candidates;
  /**
   * Grid whose fits checks drive the bend counts; when it is null the heuristic uses fixed counts
   * of 2, 0 or 1 instead.
   */
  private Grid region;

  protected void reset() {
    super.reset();
    candidates = null;
    context2 = null;
    region = null;
  }
  /**
   * Only the grid is taken here; initialize later reads per-edge values from a RoutingContext.
   */
  protected void setContext(RoutingContext2 p_context) {
    super.setContext(p_context);
    region = p_context.getConfiguration().getGrid();
  }

  protected void initialize(RoutingContext p_e) {
    super.initialize(p_e);

    bendCost = p_e.getOptions().getPenaltySettings().getBendCost();
    context2 = p_e.getCurrentCell();

    // preprocess the port candidates of the edge
    Edge edge = p_e.getEdge();
    PortCandidates pc = getContext().getPortCandidates(edge);

    // A null PortCandidates leaves specs null, which keeps candidates null below.
    List specs = pc != null ? pc.getCandidates(false) : null;

    // candidates stays null if no port candidates are specified or
    // if a free candidate allows all sides
    candidates = null;
    if (specs != null && !specs.isEmpty()) {
      boolean useFloat = false;
      for (Iterator sIt = specs.iterator(); sIt.hasNext();) {
        PortSpec spec = (PortSpec) sIt.next();
        // The constructor of CandidateSides treats mask 255 as all four sides, so one free spec of
        // that kind permits every side and makes a side list useless.
        if (!spec.isFixed() && spec.getSideMask() == 255) {
          useFloat = true;
          break;
        }
      }

      if (!useFloat) {
        // Specs keep their order, and minBends scans them in this order, so an earlier spec can
        // end the scan early.
        candidates = new ArrayList(specs.size());
        for (Iterator sIt = specs.iterator(); sIt.hasNext();) {
          PortSpec spec = (PortSpec) sIt.next();
          candidates.add(new CandidateSides(spec, pc));
        }
      }
    }
  }

  /**
   * Returns a penalty for each given range.
   * <p>
   * No bend penalty is added if the path continues in its current direction,
   * twice the bend cost if it reverses and the bend cost otherwise.
   * </p>
   * @param p_ctx      the search node of the partial path that is already traversed.
   * @param p_cell     the grid cell of the next step.
   * @param p_range    the ranges to calculate penalties for.
   * @param p_targets  the routing information for the ranges.
   * @param p_penalties the penalties calculated so far.
   * @return the penalties, one for each range.
   * @see SearchNode
   */
  double[] edgePenalties(SearchNode p_ctx, GridCell p_cell, Interval[] p_range,
                         EdgeRoutingInfo[] p_targets, double[] p_penalties) {
    // With zero bend cost every range gets 0 through the fallthrough below.
    if (bendCost != 0) {
      // if not first node in the path
      if (p_ctx.getPathLabels() != null) {
        // Only p_targets[0] is compared, so every range of the step gets the same penalty.
        if (p_ctx.getPathLabels() == p_targets[0].getTargetCell()) {
          // no bend penalty if we go straight
          return super.edgePenalties(p_ctx, p_cell, p_range, p_targets, p_penalties);
        } else {
          double cost;
          if (p_ctx.getPathLabels().opposite() == p_targets[0].getTargetCell()) {
            // a reversal counts as two bends
            cost = interruptFlag != 0 ? 1 : 2;
          } else {
            // anything else is one bend
            cost = 1;
          }
          // Example with bendCost 5: a turn costs 5, a reversal 10, or 5 when interruptFlag is
          // nonzero.
          cost *= bendCost;
          logPenalty("bend penalty", cost, false);
          double[] result = new double[p_range.length];
          // A zero or negative cost leaves the new array at its default zeros.
          if (cost > 0) {
            Arrays.fill(result, cost);
          }
          return result;
        }
      }
    }
    // Reached for the first node of a path, whose direction is null, or when bendCost is 0.
    logPenalty("bend penalty", 0, false);
    double[] res = new double[p_range.length];
    return res;
  }
  protected double edgePenalty(SearchNode p_ctx, GridCell p_cell, Interval p_range,
                               EdgeRoutingInfo p_edgeInfo, double p_penalty) {
    // Twice bendCost when the routing info is in state 1 and interruptFlag is 0, otherwise 0; with
    // bendCost 3 that gives 6.
    double penalty = bendCost * (p_edgeInfo.getState() == 1 ? (interruptFlag != 0 ? 0 : 2) : 0);
    reportPenalty("bend penalty", penalty, false);
    return penalty;
  }

  protected double heuristicPenalty(SearchNode p_ctx) {
    // A blocked cell or zero bend cost yields a zero estimate, so the search gets no guidance from
    // this calculator there.
    if (bendCost == 0 || getLayoutInfo().isCellBlocked(p_ctx.getCell())) {
      reportPenalty("HEUR bend penalty", 0, true);
      return 0;
    }

    // Both tests compare the node's cell or interval with context2; the first holds when the cell
    // lies wholly past context2 on the axis its direction selects.
    boolean l_sameDirection = prefersFirstSide(p_ctx, context2);
    boolean l_sameSide = prefersSecondSide(p_ctx, context2);

    int bends;

    // first check ports
    if (this.candidates != null) {
      // The threshold is 2, 0 or 1 by the two tests; minBends stops as soon as a candidate reaches
      // it, so the result can exceed the true minimum.
      bends = minBends(p_ctx, l_sameDirection ? 2 : l_sameSide ? 0 : 1);
      // With a nonzero interruptFlag the candidate count is discarded and the side checks below
      // decide.
      if (interruptFlag == 0) {
        reportPenalty("HEUR bend penalty", bends * bendCost, true);
        return bends * bendCost;
      }
    }

    // then check sides
    if (l_sameDirection) {
      // Example: a node heading NORTH whose cell starts at or right of context2's max x is charged
      // two bends without a grid.
      bends = region == null ? 2 : bendsForPort(p_ctx, context2);
      if (interruptFlag == 0) {
        reportPenalty("HEUR bend penalty", bends * bendCost, true);
        return bends * bendCost;
      }
    }

    if (l_sameSide) {
      bends = region == null ? 0 : bendsForSide(p_ctx, context2);
      // A nonzero interruptFlag replaces the side count with the alternative count.
      if (interruptFlag != 0) {
        bends = region == null ? 1 : bendsForAlternative(p_ctx, context2);
      }
    } else {
      bends = region == null ? 1 : bendsForAlternative(p_ctx, context2);
    }

    reportPenalty("HEUR bend penalty", bends * bendCost, true);
    return bends * bendCost;
  }

  /**
   * NORTH: context2 ends at or before the cell's x; SOUTH: the cell ends before context2's x;
   * EAST: the cell ends before context2's y; any other direction: context2 ends before the cell's
   * y.
   */
  private static boolean prefersFirstSide(SearchNode p_ctx, GridCell context) {
    LabelSide direction = p_ctx.getPathLabels();
    GridCell l_cell = p_ctx.getCell();
    return direction == LabelSide.NORTH
               ? context.getMaxX() <= l_cell.getX()
               : (direction == LabelSide.SOUTH
                      ? l_cell.getMaxX() <= context.getX()
                      : (direction == LabelSide.EAST
                             ? l_cell.getMaxY() <= context.getY()
                             : context.getMaxY() <= l_cell.getY()));
  }

  /**
   * Picks context2's BOTTOM box for vertical directions when interruptFlag is 0, otherwise its
   * LEFT box, and checks whether the node's interval merges with it within 0.1.
   */
  private static boolean prefersSecondSide(SearchNode p_ctx, GridCell context) {
    LabelSide direction = p_ctx.getPathLabels();
    Interval range = p_ctx.getInterval();
    Interval portRange = direction.isVertical()
        ? (interruptFlag != 0
        ? context.getSideBox(GridCell.Side.LEFT)
        : context.getSideBox(GridCell.Side.BOTTOM))
        : context.getSideBox(GridCell.Side.LEFT);
    return range.canMerge(portRange, 0.1);
  }

  /**
   * Two bends when the box opposite the direction fits the grid or the box along the axis does
   * not; three otherwise.
   */
  private int bendsForPort(SearchNode p_ctx, GridCell p_source) {
    int bends;
    LabelSide l_dir = p_ctx.getPathLabels();
    Interval portSide = portInOpposite(p_source, l_dir);
    Interval section = portAlongAxis(p_source, l_dir);
    if (region.fits(portSide) || !region.fits(section)) {
      bends = 2;
    } else {
      bends = 3;
    }
    return bends;
  }

  /**
   * Returns 0 to 3 bends from how the facing side box, the axis box, the node's interval and a
   * bridging interval fit the grid.
   */
  private int bendsForSide(SearchNode p_ctx, GridCell p_source) {
    LabelSide l_dir = p_ctx.getPathLabels();
    Interval port = portInDirection(p_source, l_dir);
    Interval tangent = portAlongAxis(p_source, l_dir);
    Interval range = p_ctx.getInterval();
    Interval common = Interval.intersection(range, port);

    // no bend necessary if we attach somewhere on the port
    if (region.fits(common)) {
      return 0;
    } else {
      // Bridge from the range's position to the port's position, with the fixed flag inverted,
      // used to test a connecting segment.
      Interval flipped = new Interval(range.getPosition(), port.getPosition(), 0, !range.isFixed());
      boolean portFits = region.fits(port);
      boolean tangentFits = region.fits(tangent);
      boolean rangeFits = region.fits(range);
      boolean flippedFits = region.fits(flipped);
      if (rangeFits) {
        if (tangentFits || !portFits) {
          return 1;
        } else {
          return 2;
        }
      } else if (range.overlaps(port)) {
        if ((portFits || tangentFits) && flippedFits) {
          if (!tangentFits) {
            return 2;
          } else {
            return 3;
          }
        } else {
          // None of the connecting pieces fits, so the estimate stays at 0.
          return 0;
        }
      } else {
        if (tangentFits) {
          return 1;
        } else if (portFits && flippedFits) {
          return 2;
        } else {
          return 0;
        }
      }
    }
  }

  /**
   * Builds an interval from the node's position to the tangent box's high end for NORTH or WEST,
   * its low end otherwise; one bend if that fits or the opposite box does not, else two.
   */
  private int bendsForAlternative(SearchNode p_ctx, GridCell p_source) {
    LabelSide l_dir = p_ctx.getPathLabels();
    Interval port = portInOpposite(p_source, l_dir);
    Interval tangent = portAlongAxis(p_source, l_dir);
    Interval range = p_ctx.getInterval();

    return region.fits(new Interval(range.getPosition(),
                                (l_dir == LabelSide.NORTH || l_dir == LabelSide.WEST)
                                    ? tangent.getHigh()
                                    : tangent.getLow(),
                                tangent.getPosition(),
                                tangent.isFixed()))
        || !region.fits(port)
        ? 1
        : 2;
  }

  /**
   * Side box facing the direction of travel; a null or other direction throws.
   */
  private Interval portInDirection(GridCell cell, LabelSide side) {
    if (side == LabelSide.NORTH) {
      return cell.getSideBox(GridCell.Side.BOTTOM);
    }
    if (side == LabelSide.SOUTH) {
      return cell.getSideBox(GridCell.Side.TOP);
    }
    if (side == LabelSide.WEST) {
      return cell.getSideBox(GridCell.Side.LEFT);
    }
    if (side == LabelSide.EAST) {
      return cell.getSideBox(GridCell.Side.RIGHT);
    }
    throw new IllegalArgumentException("Unknown direction: " + side);
  }

  /**
   * Side box on the far side from the direction of travel.
   */
  private Interval portInOpposite(GridCell cell, LabelSide side) {
    if (side == LabelSide.NORTH) {
      return cell.getSideBox(GridCell.Side.TOP);
    }
    if (side == LabelSide.SOUTH) {
      return cell.getSideBox(GridCell.Side.BOTTOM);
    }
    if (side == LabelSide.WEST) {
      return cell.getSideBox(GridCell.Side.RIGHT);
    }
    if (side == LabelSide.EAST) {
      return cell.getSideBox(GridCell.Side.LEFT);
    }
    throw new IllegalArgumentException("Unknown direction: " + side);
  }

  /**
   * Vertical directions use the LEFT box, horizontal ones the BOTTOM box.
   */
  private Interval portAlongAxis(GridCell cell, LabelSide side) {
    if (side == LabelSide.NORTH || side == LabelSide.SOUTH) {
      return cell.getSideBox(GridCell.Side.LEFT);
    }
    if (side == LabelSide.WEST || side == LabelSide.EAST) {
      return cell.getSideBox(GridCell.Side.BOTTOM);
    }
    throw new IllegalArgumentException("Unknown direction: " + side);
  }

  /**
   * Maps side masks 1, 2, 4 and 8 to WEST, EAST, SOUTH and NORTH; any other mask, including
   * combinations such as 3, yields WEST.
   */
  private static LabelSide directionFromCode(int p_directionCode) {
    switch (p_directionCode) {
      case 1: {
        return LabelSide.WEST;
      }
      case 2: {
        return LabelSide.EAST;
      }
      case 4: {
        return LabelSide.SOUTH;
      }
      case 8: {
        return LabelSide.NORTH;
      }
      default: {
        return LabelSide.WEST;
      }
    }
  }

  /**
   * Takes the minimum of bendsBetween over all candidate sides, returning early at the threshold
   * or when interruptFlag is set. Example: threshold 1 with side costs 3 then 1 returns 1 after
   * the second side.
   */
  private int minBends(SearchNode p_ctx, int threshold) {
    int mincost = Integer.MAX_VALUE;
    if (this.candidates != null && !this.candidates.isEmpty()) {
      for (Iterator it = candidates.iterator(); it.hasNext();) {
        CandidateSides candidates = (CandidateSides) it.next();
        for (int i = 0; i < candidates.sides.length; i++) {
          mincost = Math.min(mincost, bendsBetween(p_ctx, candidates.sides[i], candidates.sideDirections[i]));
          if (interruptFlag != 0) return mincost;
          if (mincost <= threshold) return mincost;
        }
      }
    } else {
      // Without candidates the threshold itself is the estimate.
      return threshold;
    }
    return mincost;
  }

  /**
   * Estimates 0 to 4 bends from the node's interval and direction to one candidate side entered in
   * direction p_side.
   */
  private int bendsBetween(SearchNode p_ctx, Interval p_target, LabelSide p_side) {
    Interval p_src = p_ctx.getInterval();
    LabelSide sourceDir = p_ctx.getPathLabels();
    int cost;

    if (sourceDir == p_side) {
      // same direction: the target has to lie ahead of the current position
      if (!isBetter(p_src.getPosition(), p_target.getPosition(), sourceDir)) {
        // A target behind the current position in the travel direction needs a detour, counted as
        // four bends.
        cost = 4;
      } else {
        // Tolerance 0.1 applies only to weighted targets; a weighted, mergeable target still costs
        // 2 when the shared part fails the grid but the source or target fits.
        cost = p_src.canMerge(p_target, p_target.getWeight() > 0.0 ? 0.1 : 0.0)
                  ? ((p_target.getWeight() > 0.0
                         && this.region != null
                         && !this.region.fits(Interval.intersection(p_src, p_target))
                         && (this.region.fits(p_src) || this.region.fits(p_target)))
                         ? 2
                         : 0)
                  : 2;
      }
    } else if (sourceDir.opposite() == p_side) {
      // facing directions: compare with the side of the current cell given by the target direction
      Interval sourcePort = context2.getSideBox(GridCell.Side.fromPosition(p_side));
      // Four bends when the side of context2 given by p_side lies ahead and overlaps the node's
      // interval, else two.
      cost = isBetter(p_src.getPosition(), sourcePort.getPosition(), sourceDir)
             && p_src.overlaps(sourcePort)
             ? 4
             : 2;
    } else {
      // Perpendicular case: a single bend when the target lies neither wholly ahead in its
      // direction nor reachable by a shifted bend; otherwise three.
      boolean sameDir = (isBetter(p_target.getPosition(), p_src.getLow(), p_side)
          && isBetter(p_target.getPosition(), p_src.getHigh(), p_side))
          || (region != null && canShiftBend(p_src, p_target, p_side));
      boolean otherDir = (!isBetter(p_src.getPosition(), p_target.getLow(), sourceDir)
          && !isBetter(p_src.getPosition(), p_target.getHigh(), sourceDir))
          || (region != null && canShiftBackBend(p_src, p_target, sourceDir));
      if (!sameDir && !otherDir) {
        cost = 1;
      } else {
        cost = 3;
      }
    }
    return cost;
  }

  /**
   * True when the bend can be moved along the source interval: the segment from one source end to
   * the target fails the grid but the one from the other end fits.
   */
  private boolean canShiftBend(Interval p_src, Interval p_target, LabelSide p_side) {
    if (!p_src.getRange().contains(p_target.getPosition())) {
      // cannot shift segment if the target position is out of the source interval
      return false;
    }

    Interval op1;
    Interval op2;
    if (p_side == LabelSide.NORTH || p_side == LabelSide.WEST) {
      op1 = interruptFlag != 0
                ? new Interval(p_src.getHigh(), p_target.getPosition(), 0, p_src.isFixed())
                : new Interval(p_src.getLow(), p_target.getPosition(), 0, p_src.isFixed());
      op2 = interruptFlag != 0
                ? new Interval(p_src.getLow(), p_target.getPosition(), 0, p_src.isFixed())
                : new Interval(p_src.getHigh(), p_target.getPosition(), 0, p_src.isFixed());
    } else {
      op1 = new Interval(p_src.getHigh(), p_target.getPosition(), 0, p_src.isFixed());
      op2 = new Interval(p_src.getLow(), p_target.getPosition(), 0, p_src.isFixed());
    }
    return !region.fits(op1) && region.fits(op2);
  }

  /**
   * Mirror of canShiftBend with source and target swapped, moving the bend along the target
   * interval.
   */
  private boolean canShiftBackBend(Interval p_src, Interval p_target, LabelSide p_side) {
    if (!p_target.getRange().contains(p_src.getPosition())) {
      // cannot shift segment if the source position is out of the target interval
      return false;
    }

    Interval op1;
    Interval op2;
    if (p_side == LabelSide.NORTH || p_side == LabelSide.WEST) {
      op1 = interruptFlag != 0
                ? new Interval(p_target.getLow(), p_src.getPosition(), 0, p_target.isFixed())
                : new Interval(p_target.getHigh(), p_src.getPosition(), 0, p_target.isFixed());
      op2 = interruptFlag != 0
                ? new Interval(p_target.getHigh(), p_src.getPosition(), 0, p_target.isFixed())
                : new Interval(p_target.getLow(), p_src.getPosition(), 0, p_target.isFixed());
    } else {
      op1 = new Interval(p_target.getLow(), p_src.getPosition(), 0, p_target.isFixed());
      op2 = new Interval(p_target.getHigh(), p_src.getPosition(), 0, p_target.isFixed());
    }
    return !region.fits(op1) && region.fits(op2);
  }

  /**
   * For NORTH and WEST a larger second value is better, for all other directions a smaller one;
   * NORTH with 10 then 12 gives true.
   */
  private static boolean isBetter(double first, double second, LabelSide p_direction) {
    return LabelSide.NORTH == p_direction || LabelSide.WEST == p_direction ? (second > first) : second < first;
  }

  /**
   * Parallel arrays: sides[i] is entered in direction sideDirections[i], and bendsBetween reads
   * them in pairs.
   */
  private class CandidateSides {
    final Interval[] sides;
    final LabelSide[] sideDirections;

    CandidateSides(PortSpec spec, PortCandidates candidates) {
      // A point is looked up only for fixed specs; free specs use whole side boxes of context2.
      Location helpLoc = spec.isFixed() ? candidates.getPoint(spec, false) : null;
      if (spec.getSideMask() == 255) {
        // adds all sides of the grid cell as port sides
        this.sides = new Interval[4];
        this.sideDirections = new LabelSide[4];
        // Masks 1, 2, 4 and 8 are paired with WEST, EAST, SOUTH and NORTH, the same mapping as
        // directionFromCode.
        this.sides[0] = this.sideCandidate(1, spec.isFixed(), helpLoc);
        this.sideDirections[0] = LabelSide.WEST;
        this.sides[1] = this.sideCandidate(2, spec.isFixed(), helpLoc);
        this.sideDirections[1] = LabelSide.EAST;
        this.sides[2] = this.sideCandidate(4, spec.isFixed(), helpLoc);
        this.sideDirections[2] = LabelSide.SOUTH;
        this.sides[3] = this.sideCandidate(8, spec.isFixed(), helpLoc);
        this.sideDirections[3] = LabelSide.NORTH;
      } else {
        // there can only be one
        this.sides = new Interval[]{this.sideCandidate(spec.getSideMask(), spec.isFixed(), helpLoc),};
        this.sideDirections = new LabelSide[]
                                  {BendPenaltyCalculator.directionFromCode(spec.getSideMask()),};
      }
    }

    // mask 1: left, 2: right, 4: top, 8: bottom side of the current cell
    private Interval sideCandidate(int mask, boolean fixed, Location helpLoc) {
      // Fixed specs get a zero-length interval at the point's x for masks 1 and 2, or its y for
      // masks 4 and 8, placed at context2's y, max y, max x or x.
      if (fixed) {
        if (mask == 1) {
          return new Interval(helpLoc.getX(), helpLoc.getX(), context2.getY(), false);
        } else if (mask == 2) {
          return new Interval(helpLoc.getX(), helpLoc.getX(), context2.getMaxY(), false);
        } else if (mask == 4) {
          return new Interval(helpLoc.getY(), helpLoc.getY(), context2.getMaxX(), true);
        } else if (mask == 8) {
          return new Interval(helpLoc.getY(), helpLoc.getY(), context2.getX(), true);
        }
      } else {
        if (mask == 1) {
          return context2.getSideBox(GridCell.Side.LEFT);
        } else if (mask == 2) {
          return context2.getSideBox(GridCell.Side.RIGHT);
        } else if (mask == 4) {
          return context2.getSideBox(GridCell.Side.TOP);
        } else if (mask == 8) {
          return context2.getSideBox(GridCell.Side.BOTTOM);
        }
      }
      // Masks other than 1, 2, 4 and 8 produce a null side.
      return null;
    }
  }
}
