/*
 * Penalty stage for the polyline search that charges search steps whose segments run within the
 * minimum edge segment length of the target node's bounds, or that enter the target cell within
 * the minimum port segment length of where the segment began. initialize derives expanded ranges
 * around the target and source nodes and sorts the source port candidates by side, then registers
 * the object with the search as border adapter and expansion hook; finish and cleanup unregister
 * it. For each search node, edgePenalties decides whether the first-segment test applies and then
 * delegates to the inherited edgePenalties. heuristicPenalty estimates cost near the source,
 * visitPath adds extra boundary boxes, and assignSide maintains each node's past-first-segment
 * flag.
 */
package y.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.geom.Location;
import y.geom.Rectangle2D2;
import y.graph.ChainList;
import y.graph.Edge;
import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;
import y.layout.Port;

class MinSegmentLengthPenalty extends PenaltyCalculator implements PenaltyVisitor, PortSide {
   private static final double EPSILON = 1.0E-6D;
   /**
    * Target node bounds grown by the minimum edge segment length on every side; xRange and yRange
    * are its horizontal and vertical extents.
    */
   private Rectangle2D2 expandedBox;
   private Interval xRange;
   private Interval yRange;
   /**
    * Source node bounds grown by the minimum port segment length; sourceXRange and sourceYRange
    * are the plain source bounds.
    */
   private Interval sourceOuterXRange;
   private Interval sourceOuterYRange;
   private Interval sourceXRange;
   private Interval sourceYRange;
   private int penalty;
   /**
    * Capped version of the penalty, used only by the heuristic; see initialize.
    */
   private int maxPortPenalty;
   private double minEdgeSegmentLength;
   private double minPortSegmentLength;
   /**
    * Recomputed for each node in edgePenalties and read by edgePenalty for that node's segments.
    */
   private boolean useFirstSegmentCheck;
   private boolean enabled;
   /**
    * Indexed by LabelSide.index() with four entries. An entry is true for a side that has a
    * non-fixed port candidate, and every entry is true when there are no candidates or one has
    * side value 255.
    */
   private boolean[] portBlocked;
   /**
    * Per side index, the fixed port candidates on that side; null where there are none.
    */
   private List[] edgesByPort;
   private PortCandidates portLookup;

   /**
    * Drops the per-edge geometry and port data; the scalar settings are overwritten by the next
    * initialize.
    */
   protected void reset() {
      super.reset();
      this.expandedBox = null;
      this.xRange = null;
      this.yRange = null;
      this.sourceXRange = null;
      this.sourceYRange = null;
      this.sourceOuterXRange = null;
      this.sourceOuterYRange = null;
      this.portBlocked = null;
      this.edgesByPort = null;
      this.portLookup = null;
   }

   protected void initialize(RoutingContext context) {
      int flag = PenaltyCalculator.interruptFlag;
      super.initialize(context);
      LayoutGraph graph = this.getContext().getEdgeInfo();
      Edge edge = context.getEdge();
      PenaltySettings settings = context.getSettings();
      this.penalty = settings.getPenaltySettings().getSegmentLengthPenalty();
      this.minEdgeSegmentLength = settings.getMinimumLength();
      this.minPortSegmentLength = settings.getMinimumPortSegmentLength();
      // The heuristic penalty never exceeds two bends: with a penalty of 50 and a bend penalty of
      // 10, it is 20.
      this.maxPortPenalty = Math.min(this.penalty, 2 * settings.getPenaltySettings().getBendPenalty());
      // A disabled stage registers nothing with the search, which is why removeListeners checks
      // the same flag.
      this.enabled = this.penalty > 0 && (this.minPortSegmentLength > 0.0D || this.minEdgeSegmentLength > 0.0D);
      if (!this.enabled) {
         return;
      }

      if (this.minEdgeSegmentLength > 0.0D) {
         Rectangle2D2 bounds = graph.getNodeBounds(edge.target());
         // For a target at x 100 with width 40 and a minimum length of 15, this yields [85, 155].
         this.xRange = new Interval(bounds.getX() - this.minEdgeSegmentLength, bounds.getX() + bounds.getWidth() + this.minEdgeSegmentLength);
         this.yRange = new Interval(bounds.getY() - this.minEdgeSegmentLength, bounds.getY() + bounds.getHeight() + this.minEdgeSegmentLength);
         this.expandedBox = new Rectangle2D2(this.xRange.getMin(), this.yRange.getMin(), this.xRange.getLength(), this.yRange.getLength());
      }

      if (this.minPortSegmentLength > 0.0D) {
         Rectangle2D2 bounds = graph.getNodeBounds(edge.source());
         this.sourceXRange = new Interval(bounds.getX(), bounds.getX() + bounds.getWidth());
         this.sourceYRange = new Interval(bounds.getY(), bounds.getY() + bounds.getHeight());
         this.sourceOuterXRange = new Interval(bounds.getX() - this.minPortSegmentLength, bounds.getX() + bounds.getWidth() + this.minPortSegmentLength);
         this.sourceOuterYRange = new Interval(bounds.getY() - this.minPortSegmentLength, bounds.getY() + bounds.getHeight() + this.minPortSegmentLength);
         this.portBlocked = new boolean[4];
         this.edgesByPort = new List[4];
         this.portLookup = this.getContext().getPortCandidates(edge);
         List candidates = this.portLookup.getCandidates(false);
         if (candidates == null || candidates.size() == 0) {
            // With no candidates, every side counts as blocked, and the listeners are registered
            // at once because there is nothing to sort.
            Arrays.fill(this.portBlocked, true);
            if (flag == 0) {
               PolylineSearch search = context.getSearch();
               search.addBorderAdapter((PenaltyVisitor)this);
               search.addExpansionHook(this);
               return;
            }
         }

         for (Port port : (List<Port>)candidates) {
            // 255 allows every side
            if (port.getSide() == 255) {
               // A single candidate with side 255 blocks all sides and ends the scan, leaving
               // later candidates unsorted.
               Arrays.fill(this.portBlocked, true);
               if (flag == 0) {
                  break;
               }
            }

            // Side values 1, 2, 4 and 8 map to NORTH, SOUTH, EAST and WEST; any other value gives
            // null and the candidate is skipped.
            LabelSide side = this.sideOf(port.getSide());
            if (side != null) {
               // A non-fixed port blocks its side and is not stored, so only fixed ports are
               // collected per side.
               if (!port.isFixed()) {
                  this.portBlocked[side.index()] = true;
                  if (flag == 0) {
                     continue;
                  }
               }

               List ports = this.edgesByPort[side.index()];
               if (ports == null) {
                  ports = new ChainList();
                  this.edgesByPort[side.index()] = ports;
               }

               ports.add(port);
               if (flag != 0) {
                  break;
               }
            }
         }
      }

      PolylineSearch search = context.getSearch();
      search.addBorderAdapter((PenaltyVisitor)this);
      search.addExpansionHook(this);
   }

   private LabelSide sideOf(int side) {
      switch(side) {
      case 1:
         return LabelSide.NORTH;
      case 2:
         return LabelSide.SOUTH;
      case 4:
         return LabelSide.EAST;
      case 8:
         return LabelSide.WEST;
      default:
         return null;
      }
   }

   protected void finish(RoutingContext context) {
      super.finish(context);
      this.removeListeners(context);
   }

   protected void cleanup(RoutingContext context) {
      super.cleanup(context);
      this.removeListeners(context);
   }

   private void removeListeners(RoutingContext context) {
      // Only an enabled stage registered itself in initialize, so only then is there anything to
      // remove.
      if (this.enabled) {
         PolylineSearch search = context.getSearch();
         search.removeBorderAdapter(this);
         search.removeExpansionHook((PortSide)this);
      }
   }

   double[] edgePenalties(SearchNode node, GridCell cell, Box2[] segments, EdgeRoutingInfo[] infos, double[] penalties) {
      if (!this.enabled) {
         // When disabled, each segment gets a zero penalty.
         this.logPenalty("minimal first/last segment length penalty", 0.0D, false);
         return new double[segments.length];
      } else {
         // The first-segment test applies only while the node has an interval, has not left its
         // first segment, and that interval meets the expanded target box.
         this.useFirstSegmentCheck = this.minEdgeSegmentLength > 0.0D && node.getInterval() != null && !node.isPastFirstSegment() && Box2.intersects(this.expandedBox, node.getInterval());
         return super.edgePenalties(node, cell, segments, infos, penalties);
      }
   }

   protected double edgePenalty(SearchNode node, GridCell cell, Box2 segment, EdgeRoutingInfo info, double currentPenalty) {
      int flag = PenaltyCalculator.interruptFlag;
      double result = 0.0D;
      // This block sets result to the full penalty at most once; the port check below adds to it,
      // so one segment can cost up to twice the penalty.
      firstSegment: {
         if (this.useFirstSegmentCheck && this.minEdgeSegmentLength > 0.0D) {
            Box2 interval = node.getInterval();
            // Width of the node's cell for a vertical interval, height for a horizontal one; only
            // the state-3 test uses it.
            double cellExtent = interval != null ? (interval.isVertical() ? node.getCell().getWidth() : node.getCell().getHeight()) : 0.0D;
            if (info.getState() == 1) {
               // State 1: charged when the segment's coordinate lies inside the expanded range on
               // its fixed axis, for example a vertical segment at x 90 against [85, 155].
               if (!(segment.isVertical() ? this.xRange : this.yRange).contains(segment.getCoordinate())) {
                  break firstSegment;
               }

               result = this.penalty;
               if (flag == 0) {
                  break firstSegment;
               }
            }

            if (info.getState() == 2) {
               // State 2: charged when the segment's extent overlaps the expanded range along its
               // own axis by more than the 1e-6 tolerance.
               if (!segment.getRange().overlapsWithTolerance(segment.isVertical() ? this.yRange : this.xRange, 1.0E-6D)) {
                  break firstSegment;
               }

               result = this.penalty;
               if (flag == 0) {
                  break firstSegment;
               }
            }

            // State 3: charged when the gap between the expanded box and the node's cell, plus the
            // cell extent, is still below the minimum length.
            if (info.getState() == 3 && this.expandedBox.distanceTo(node.getCell().getRect()) + cellExtent < this.minEdgeSegmentLength) {
               result = this.penalty;
            }
         }
      }

      // Port part: applies only to steps into the target cell, and only when the segment ends
      // within the minimum port segment length of where it started.
      if (this.minPortSegmentLength > 0.0D && this.getLayoutInfo().isTargetCell(cell) && this.isInFirstOrLastSegment(node, info, segment)) {
         result += (double)this.penalty;
      }

      this.reportPenalty("minimal first/last segment length penalty", result, false);
      return result;
   }

   /**
    * Measures how far the segment reaches from where it began and compares that with the minimum
    * port segment length; true means too short.
    */
   private boolean isInFirstOrLastSegment(SearchNode node, EdgeRoutingInfo info, Box2 segment) {
      int flag = PenaltyCalculator.interruptFlag;
      EdgeRoutingInfo currentInfo = info;

      // walk back to the node where the current segment started
      SearchNode current;
      // Moves to the parent while the info in hand has state 0, reading the info of each node
      // visited; stops at the first other state or after passing the root.
      for(current = node; current != null; current = current.getParent()) {
         if (flag == 0 && currentInfo != null && currentInfo.getState() == 0) {
            currentInfo = current.getNodeInfo();
            continue;
         }
         break;
      }

      if (current != null && currentInfo != null) {
         switch(currentInfo.getState()) {
         case 1:
         case 3: {
            // States 1 and 3 measure from the start cell. If that cell spans x 10 to 20 across a
            // vertical segment at x 25 and the minimum is 20, distance 5 plus length 10 gives 15,
            // which is too short.
            GridCell startCell = current.getCell();
            Interval range = segment.isVertical() ? new Interval(startCell.getX(), startCell.getMaxX()) : new Interval(startCell.getY(), startCell.getMaxY());
            return range.distanceTo(segment.getCoordinate()) + range.getLength() < this.minPortSegmentLength;
         }
         case 2: {
            // State 2 measures from the starting node's interval in the same way.
            Box2 interval = current.getInterval();
            return interval.getRange().distanceTo(segment.getCoordinate()) + interval.getLength() < this.minPortSegmentLength;
         }
         default:
            // Any other state counts as too short.
            return true;
         }
      } else {
         // If no start was found, only the distance from the layout's start cell counts, without
         // adding the cell's extent.
         Interval range = segment.isVertical() ? new Interval(this.getLayoutInfo().getStartCell().getX(), this.getLayoutInfo().getStartCell().getMaxX()) : new Interval(this.getLayoutInfo().getStartCell().getY(), this.getLayoutInfo().getStartCell().getMaxY());
         return range.distanceTo(segment.getCoordinate()) < this.minPortSegmentLength;
      }
   }

   protected double heuristicPenalty(SearchNode node) {
      // Applies only outside the target cell and only when isEndpointInside and isInsideOuterRange
      // both hold. Each assignment below sets result to maxPortPenalty, so the result is 0 or
      // maxPortPenalty, never a sum.
      if (this.minPortSegmentLength > 0.0D && this.maxPortPenalty > 0 && !this.getLayoutInfo().isTargetCell(node.getCell()) && this.isEndpointInside(node) && this.isInsideOuterRange(node)) {
         LabelSide direction = node.getPathLabels();
         Box2 interval = node.getInterval();
         double result = 0.0D;
         Interval nodeRange = direction.isHorizontal() ? this.sourceYRange : this.sourceXRange;
         // The part of the interval lying along the source node; a port there can make the step
         // costly.
         Interval overlap = Interval.intersection(interval.getRange(), nodeRange);
         if (overlap != null && overlap.getLength() > 0.0D) {
            // A blocked side, or a fixed port inside the overlap, ends the estimate at 0.
            if (this.hasBlockedEdge(node, overlap)) {
               return 0.0D;
            }

            if (this.isNearPort(node)) {
               result = this.maxPortPenalty;
            }
         }

         // For WEST and SOUTH, an interval sticking out below the node range points to the
         // left-turn side; for other directions, sticking out above it does. The next test mirrors
         // this for the right-turn side.
         boolean westOrSouth = direction == LabelSide.WEST || direction == LabelSide.SOUTH;
         if (westOrSouth && interval.getMin() < nodeRange.getMin() || !westOrSouth && interval.getMax() > nodeRange.getMax()) {
            int index = direction.turnLeft().index();
            // A side with a non-fixed candidate, or with any fixed port, makes the turn costly.
            if (this.portBlocked[index] || this.edgesByPort[index] != null) {
               result = this.maxPortPenalty;
            }
         }

         if (!westOrSouth && interval.getMin() < nodeRange.getMin() || westOrSouth && interval.getMax() > nodeRange.getMax()) {
            int index = direction.turnRight().index();
            if (this.portBlocked[index] || this.edgesByPort[index] != null) {
               result = this.maxPortPenalty;
            }
         }

         this.reportPenalty("HEUR minimal first/last segment length penalty", result, true);
         return result;
      } else {
         return 0.0D;
      }
   }

   /**
    * For directions other than WEST and NORTH, the coordinate must be at or above the source range
    * minimum; for WEST and NORTH, at or below its maximum.
    */
   private boolean isEndpointInside(SearchNode node) {
      LabelSide direction = node.getPathLabels();
      Interval range = direction.isHorizontal() ? this.sourceXRange : this.sourceYRange;
      if (direction != LabelSide.WEST && direction != LabelSide.NORTH) {
         return node.getInterval().getCoordinate() >= range.getMin();
      } else {
         return node.getInterval().getCoordinate() <= range.getMax();
      }
   }

   private boolean isInsideOuterRange(SearchNode node) {
      Interval range = node.getPathLabels().isHorizontal() ? this.sourceOuterYRange : this.sourceOuterXRange;
      // Uses isInside, so the default 1e-6 tolerance lets an interval end exactly on the outer
      // bound.
      return node.getInterval().getRange().isInside(range);
   }

   /**
    * True when the node's side is blocked, or when a fixed port on it has its point on the axis
    * across the direction within range.
    */
   private boolean hasBlockedEdge(SearchNode node, Interval range) {
      int index = node.getPathLabels().index();
      if (this.portBlocked[index]) {
         return true;
      } else if (this.edgesByPort[index] == null) {
         return false;
      } else {
         Iterator iterator = this.edgesByPort[index].iterator();

         while(iterator.hasNext()) {
            Port port = (Port)iterator.next();
            Location location = this.portLookup.getPoint(port, false);
            if (range.contains(node.getPathLabels().isVertical() ? location.getX() : location.getY())) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Requires fixed ports on the node's side and an interval coordinate within the outer source
    * range along the direction.
    */
   private boolean isNearPort(SearchNode node) {
      if (this.edgesByPort[node.getPathLabels().index()] == null) {
         return false;
      } else {
         Interval range = node.getPathLabels().isHorizontal() ? this.sourceOuterXRange : this.sourceOuterYRange;
         return range.contains(node.getInterval().getCoordinate());
      }
   }

   /**
    * While the node is still in its first segment and a minimum edge length is set, adds extra
    * boundary boxes to result: a connection from the node's interval to the segment, and the part
    * of the segment outside the expanded range.
    */
   public void visitPath(SearchNode node, GridCell cell, Box2 segment, List result, RoutingContext context) {
      if (this.enabled) {
         boolean horizontal = !segment.isVertical();
         Box2 interval = node.getInterval();
         if (!node.isPastFirstSegment() && interval != null && this.minEdgeSegmentLength > 0.0D) {
            // A connection is added only when entering along the node's own direction, with the
            // segment's coordinate inside the expanded range and the segment not fully covered by
            // the node's interval. A null connection ends the visit before the second check.
            if (PolylineSearch.classifyEntry(node, cell) == node.getPathLabels() && (horizontal ? this.yRange : this.xRange).contains(segment.getCoordinate()) && !segment.getRange().isInside(interval.getRange())) {
               Box2 connection = Box2.connecting(interval, segment);
               if (connection == null) {
                  return;
               }

               result.add(connection);
            }

            // For a segment running across the interval, the part sticking out of the expanded
            // range is added as its own box at the same coordinate.
            if (interval.isVertical() == horizontal) {
               Interval outside = this.overlapRange(segment.getRange(), horizontal ? this.xRange : this.yRange);
               if (outside != null) {
                  result.add(new Box2(outside.getMin(), outside.getMax(), segment.getCoordinate(), segment.isVertical()));
               }
            }

         }
      }
   }

   // the part of the first range that sticks out of the second one, if they overlap only partly
   private Interval overlapRange(Interval first, Interval second) {
      Interval result = null;
      // [0, 10] against [4, 20] gives [0, 4], and [5, 30] against [4, 20] gives [20, 30]. A first
      // range sticking out on both sides returns only its lower part, and one inside the second
      // within 1e-6 gives null.
      if (first.overlapsWithTolerance(second, 1.0E-6D) && !first.isInside(second)) {
         if (first.getMin() < second.getMin()) {
            result = new Interval(first.getMin(), second.getMin());
         } else {
            result = new Interval(second.getMax(), first.getMax());
         }
      }

      return result;
   }

   public void assignSide(SearchNode node, RoutingContext context, byte mode) {
      int flag = PenaltyCalculator.interruptFlag;
      // Acts only when a minimum edge length is set and mode is nonzero. A root, or a node whose
      // parent has no interval, starts its first segment. A node stays in that segment only while
      // its parent is still in it, shares its direction and has a collinear interval.
      if (this.minEdgeSegmentLength > 0.0D && mode != 0) {
         SearchNode parent = node.getParent();
         if (parent == null || parent.getInterval() == null) {
            node.setPastFirstSegment(false);
            if (flag == 0) {
               return;
            }
         }

         if (parent.isPastFirstSegment()) {
            node.setPastFirstSegment(true);
            if (flag == 0) {
               return;
            }
         }

         if (parent.getPathLabels() != node.getPathLabels() || !parent.getInterval().isCollinear(node.getInterval())) {
            node.setPastFirstSegment(true);
            if (flag == 0) {
               return;
            }
         }

         node.setPastFirstSegment(false);
      }
   }
}
