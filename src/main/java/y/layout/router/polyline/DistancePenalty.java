/*
 * Penalizes how far the path's current segment lies from the segments where the edge may end,
 * dividing every cost by the routing context's path count. After setContext and initialize,
 * computeCandidates fills the candidate list from the edge's port candidates, or from the four
 * sides of the grid cell when none remain, and heuristicPenalty uses the smallest distance to
 * them. During expansion, edgePenalties computes a grid term shared by the whole batch, and the
 * base class then calls edgePenalty once per item. Segments derived from a node's predecessors are
 * cached on the search node, so the parent chain is walked only for nodes without one.
 */
package y.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

import y.base.ChainList;
import y.geom.Location;
import y.layout.PortCandidate;

/**
 * A penalty calculator that penalizes the distance between the current segment
 * and the candidate segments of the target.
 */
class DistancePenalty extends PenaltyCalculator {
  /**
   * Target segments for the heuristic; the ChainList is created in setContext, so initialize must
   * come after it.
   */
  private List candidates;
  /**
   * Grid used to snap projected positions; when null, positions are only clamped to intervals.
   */
  private Grid constraints;
  /**
   * Penalty shared by every item of the current batch, set in edgePenalties before the base class
   * calls edgePenalty for each item.
   */
  private double penaltySum;

  protected void reset() {
    super.reset();
    candidates = null;
    constraints = null;
  }

  protected void setContext(RoutingContext2 context) {
    super.setContext(context);
    this.constraints = context.getContext().getGrid();
    candidates = new ChainList();
  }

  protected void initialize(RoutingContext layoutInfo) {
    super.initialize(layoutInfo);
    computeCandidates(layoutInfo);
  }

  private void computeCandidates(RoutingContext layoutInfo) {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    EdgeRouterSettings settings = getLayoutInfo().getSettings();
    double bendSpacing = settings.getBendSpacing();
    // Shrinking applies only with a positive bend spacing and a minimum segment setting above
    // zero.
    boolean mayShrink = settings.getPenaltySettings().getMinSegments() > 0
      && bendSpacing > 0D;

    GridCell cell = layoutInfo.getGridCell();

    candidates.clear();
    PortCandidates ports = getContext().getNodeInfo(layoutInfo.getEdge());
    List portCandidates = ports != null ? ports.getCandidates(false) : null;
    int portFlags;
    collect:
		do {
			if (portCandidates != null && !portCandidates.isEmpty()) {

				for (Iterator it = portCandidates.iterator(); it.hasNext();) {
					PortCandidate candidate = (PortCandidate) it.next();
					portFlags = candidate.getKind();
					if (interruptFlag != 0) {
						break collect;
					}

					// A candidate of kind 255 discards everything collected so far and ends the
					// scan, so the empty list leads to the four-side fallback below.
					if (portFlags == 255) {
						candidates.clear();
						if (interruptFlag == 0) {
							break;
						}
					}
					// Each candidate's side of the cell gives the segment it may use.
					Box2 segment = cell.getSegment(GridCell.Side.fromEdge(candidate));
					// A fixed port becomes a zero-length segment at its point, using Y on inverted
					// segments and X otherwise, and skips shrinking.
					if (candidate.isFixed()) {
						Location position = ports.getPoint(candidate, false);
						double location = segment.isInverted() ? position.getY() : position.getX();
						candidates.add(new Box2(location, location, segment.getCost(), segment.isInverted()));
						if (interruptFlag == 0) {
							continue;
						}
					}
					candidates.add(shrinkSegment(segment, mayShrink, bendSpacing));
					if (interruptFlag != 0) {
						break;
					}
				}
			}
			// Flags the fallback when no candidate survived, whether none existed or a kind-255
			// candidate cleared the list.
			portFlags = candidates.isEmpty() ? 1 : 0;
		} while (false);

    // fall back to the four sides of the cell
    if (portFlags != 0) {
      // Without port candidates, every side of the cell is a possible target.
      Box2 left = cell.getSegment(GridCell.Side.LEFT);
      Box2 right = cell.getSegment(GridCell.Side.RIGHT);
      Box2 bottom = cell.getSegment(GridCell.Side.BOTTOM);
      Box2 top = cell.getSegment(GridCell.Side.TOP);
      candidates.add(shrinkSegment(left, mayShrink, bendSpacing));
      candidates.add(shrinkSegment(right, mayShrink, bendSpacing));
      candidates.add(shrinkSegment(top, mayShrink, bendSpacing));
      candidates.add(shrinkSegment(bottom, mayShrink, bendSpacing));
    }
  }
  
  /**
   * Pulls both ends inward by the bend spacing so a bend keeps that distance from the segment
   * ends, but only when the segment is longer than twice the spacing; for example 0..100 with
   * spacing 10 becomes 10..90, while a segment of length 20 stays unchanged.
   */
  private Box2 shrinkSegment(Box2 segment, boolean mayShrink, double bendSpacing) {
    if (mayShrink && segment.getLength() > 2 * bendSpacing) {
      return new Box2(
        segment.getLow() + bendSpacing,
        segment.getHigh() - bendSpacing,
        segment.getCost(),
        segment.isInverted());
    }
    return segment;
  }
  
  double[] edgePenalties(
    SearchNode source, GridCell cell, Box2[] items, EdgeRoutingInfo[] info, double[] minCost)
  {
    // Without path labels the whole batch gets zero penalties and edgePenalty is not called.
    if (source.getPathLabels() == null) {
      logPenalty("distance penalty", 0D, false);
      return new double[items.length];
    }

    penaltySum = 0D;
    // For state 3, twice the grid distance from the first item's cost to the left or bottom side
    // of the source cell is charged to every item in the batch.
    if (constraints != null && info[0].getState() == 3) {
      Box2 end = endpoint(source.getCell(), items[0].isInverted());
      if (constraints.fits(end)) {
        double delta = constraints.distanceTo(items[0].getCost(), end);
        penaltySum += 2 * delta;
      }
    }
    return super.edgePenalties(source, cell, items, info, minCost);
  }

  protected double edgePenalty(SearchNode source, GridCell cell, 
    Box2 next, EdgeRoutingInfo info, double minCost)
  {
    // Cost is the shared term plus the distance from the current segment to its projection onto
    // the next item; for example a shared term of 4 and a distance of 6 with a path count of 2
    // give 5.
    double cost = penaltySum;
    Box2 sourceSegment = currentSegment(source);
    if (sourceSegment != null) {
      Box2 pair = pairPenalty(next, sourceSegment);
      cost += sourceSegment.distanceTo(pair);
    }

    cost /= getLayoutInfo().getPathCount();

    reportPenalty("distance penalty", cost, false);
    return cost;
  }

  /**
   * Parallel segments are merged into their overlap or the nearest point; crossing ones reduce to
   * a single point on the target.
   */
  private Box2 pairPenalty(Box2 current, Box2 source) {
    if (current.isInverted() == source.isInverted()) {
      return mergeSegments(source, current);
    }
    return distanceToSegment(source, current);
  }

  /**
   * Uses the cached segment, else derives one from the parent and caches it, else falls back to
   * the node's own interval, which is not cached.
   */
  private Box2 currentSegment(SearchNode source) {
    // return cached segment
    Box2 sourceSegment = source.getNodeInterval();
    if (sourceSegment == null) {
      // compute current segment from predecessor
      sourceSegment = predecessorSegment(source);
      if (sourceSegment != null) {
        source.setNodeInterval(sourceSegment);
        if (PenaltyCalculator.interruptFlag == 0) {
          return sourceSegment;
        }
      }
      // no predecessor: use current interval
      sourceSegment = source.getInterval();
    }
    return sourceSegment;
  }

  /**
   * Recurses through currentSegment up the parent chain; the root node has no parent and yields
   * null.
   */
  private Box2 predecessorSegment(SearchNode source) {
    SearchNode sourcen = source.getParent();
    Box2 sourceParent = sourcen != null ? currentSegment(sourcen) : null;
    return sourceParent != null
      ? pairPenalty(source.getInterval(), sourceParent)
      : null;
  }

  protected double heuristicPenalty(SearchNode source) {
    final int interruptFlag = PenaltyCalculator.interruptFlag;
    double penalty = 0D;
    // With no candidates the heuristic is zero; otherwise it is the smallest distance from the
    // current segment to any candidate.
    if (!candidates.isEmpty()) {
      penalty = Double.MAX_VALUE;
      Box2 sourceSegment = currentSegment(source);
				for (Iterator it = candidates.iterator(); it.hasNext();) {
					Box2 current = (Box2) it.next();
					double cost = sourceSegment.distanceTo(current);
					if (cost < penalty) {
						if (interruptFlag != 0) {
							reportPenalty("HEUR distance penalty", penalty / getLayoutInfo().getPathCount(), true);
							return cost;
						}
						penalty = cost;
					}
				}
    }

    penalty /= getLayoutInfo().getPathCount();
    reportPenalty("HEUR distance penalty", penalty, true);
    return penalty;
  }

  /**
   * Result always lies on the target segment and carries the target's cost and orientation.
   */
  private Box2 mergeSegments(Box2 from, Box2 to) {
    double minCost = to.getCost();
    boolean inverted = to.isInverted();
    // A point source is clamped into the target interval and snapped to the grid when the target
    // fits it.
    if (from.getLength() == 0D) {
      double pos = from.getLow();
      pos = to.getInterval().clamp(pos);
      if (constraints != null && constraints.fits(to)) {
        pos = constraints.snapToInterval(pos, to);
      }
      return new Box2(pos, pos, minCost, inverted);
    }

    Interval common = Interval.intersection(from.getInterval(), to.getInterval());
    if (common == null) {
      // Disjoint intervals keep the source end nearer the target: source 50..60 against target
      // 0..20 takes 50 and clamps it to 20, while source 0..10 against 30..40 takes 10 and clamps
      // it to 30.
      double pos = from.getLow() > to.getHigh()
                 ? from.getLow()
                 : from.getHigh();
      pos = to.getInterval().clamp(pos);
      if (constraints != null && constraints.fits(to)) {
        pos = constraints.snapToInterval(pos, to);
      }
      return new Box2(pos, pos, minCost, inverted);
    }

    // Overlapping intervals keep their intersection, reduced to grid points when the grid fits it
    // on the crossing axis, or else collapsed to the source's low end snapped onto the target when
    // only the target fits.
    if (constraints == null) {
      return new Box2(common, minCost, inverted);
    }
    else if (constraints.fits(common, !inverted)) {
      common = constraints.gridPointsWithin(common, !inverted);
      return new Box2(common, minCost, inverted);
    }
    else if (constraints.fits(to)) {
      double pos = constraints.snapToInterval(from.getLow(), to);
      return new Box2(pos, pos, minCost, inverted);
    }
    return new Box2(common, minCost, inverted);
  }

  private Box2 distanceToSegment(Box2 from, Box2 to) {
    // The source's cost value is clamped into the target interval and snapped to the grid when the
    // target fits it, giving a zero-length segment.
    double pos = to.getInterval().clamp(from.getCost());
    if (constraints != null && constraints.fits(to)) {
      pos = constraints.snapToInterval(pos, to);
    }
    return new Box2(pos, pos, to.getCost(), to.isInverted());
  }

  /**
   * Picks the left side of the cell for true and the bottom side otherwise.
   */
  private Box2 endpoint(GridCell cell, boolean horz) {
    return cell.getSegment(horz ? GridCell.Side.LEFT : GridCell.Side.BOTTOM);
  }
}
