/*
 * Classifies on which side another edge's two ends lie relative to one edge, and turns that into a
 * routing cost. The constructor works from the edge's source and target side indices 0 to 3. It
 * gives the sides between them a fixed LEFT_SIDE or RIGHT_SIDE mark, and gives the end sides start
 * and end intervals built from the graph bounds and the port ranges. computePenalty tests the
 * other edge's ranges against these: differing sides cost 1, and a BOTH_SIDES end yields a pending
 * OverlapSegment that SideCost.merge settles against earlier ones.
 */
package y.layout.router.polyline;

import y.base.Edge;
import y.geom.Rectangle;
import layout.sequence.LabelSide;

class PortAssignment {
   private static final double EPSILON = 1.0E-6D;
   private static final Object LEFT_SIDE = "LEFT_SIDE";
   private static final Object RIGHT_SIDE = "RIGHT_SIDE";
   private static final Object BOTH_SIDES = "BOTH_SIDES";
   /**
    * Routing data of the edge this assignment belongs to; its source and target cells and ranges
    * drive the constructor.
    */
   private EdgeRoutingInfo context;
   /**
    * True when either end cell is missing, or both ends map to the same index with overlapping
    * ranges; computePenalty then always returns cost 0.
    */
   private boolean straight;
   /**
    * Per side index 0 to 3, holds LEFT_SIDE or RIGHT_SIDE when the whole side is fixed, or null
    * when computePenalty must test intervals instead.
    */
   private Object[] sideAssigned;
   /**
    * Per side index, the interval whose overlap with the other edge's range yields LEFT_SIDE,
    * unless swapStart inverts the test.
    */
   private Interval[] startSegments;
   /**
    * Inverts every start-interval test in computePenalty.
    */
   boolean swapStart;
   /**
    * Per side index, the interval whose overlap yields RIGHT_SIDE, unless swapEnd inverts the
    * test.
    */
   private Interval[] endSegments;
   boolean swapEnd;

   public PortAssignment(EdgeRoutingInfo context) {
      int flag = PenaltyCalculator.controlFlag;
      this.sideAssigned = new Object[4];
      this.startSegments = new Interval[4];
      this.endSegments = new Interval[4];
      this.context = context;
      LabelSide source = context.getSourceCell();
      LabelSide target = context.getTargetCell();
      if(source != null && target != null) {
         int sourceSide = source.getIndex();
         // The target is indexed through its opposite cell; computePenalty likewise indexes the
         // other edge's target through sideIndex with start false.
         int targetSide = target.getOpposite().getIndex();
         if(sourceSide == targetSide) {
            Interval aligned = this.context.getSourceRange().getInterval();
            Interval other = this.context.getTargetRange().getInterval();
            // The overlap tolerance is at most 1e-6 and shrinks to the shorter range's length, so
            // a zero-length range needs an overlap with zero tolerance. Overlapping ranges mark
            // the edge straight, and no sides are assigned.
            if(aligned.overlapsWithTolerance(other, Math.min(1.0E-6D, Math.min(aligned.getLength(), other.getLength())))) {
               this.straight = true;
               if(flag == 0) {
                  return;
               }
            }

            // swap decides the mark for every other side: for TOP or BOTTOM sources it compares
            // the range minima, for other sources the maxima. Example: a TOP source with range [0,
            // 5] and target range [10, 15] gives swap true, so the three other sides become
            // LEFT_SIDE.
            boolean firstSide = LabelSide.TOP == source || LabelSide.BOTTOM == source;
            boolean swap = firstSide && aligned.getMin() < other.getMin() || !firstSide && aligned.getMax() > other.getMax();
            Object sharedSide = swap ? LEFT_SIDE : RIGHT_SIDE;

            int i = 0;
            do {
               if(i >= 4) {
                  return;
               }
               sideBlock: {
                  // All sides but the shared one get the same mark; the shared side instead gets
                  // the intersection and the union of the two ranges as its intervals.
                  if(sourceSide != i) {
                     this.sideAssigned[i] = sharedSide;
                     if(flag == 0) {
                        break sideBlock;
                     }
                  }
                  Interval forward = Interval.intersectionOrNull(aligned, other);
                  Interval pureInterval = Interval.union(aligned, other);
                  // With swap, the start test is inverted and runs against the intersection;
                  // otherwise the end test is inverted and runs against it, and the union takes
                  // the other slot.
                  if(swap) {
                     this.swapStart = true;
                     this.startSegments[i] = forward;
                     this.endSegments[i] = pureInterval;
                     if(flag != 0) {
                        this.swapEnd = true;
                        this.endSegments[i] = forward;
                        this.startSegments[i] = pureInterval;
                     }
                  } else {
                     this.swapEnd = true;
                     this.endSegments[i] = forward;
                     this.startSegments[i] = pureInterval;
                  }
               }
               ++i;
            } while(flag == 0);
         }

         // sides between source and target side lie to the left
         int targetEnd = targetSide < sourceSide ? targetSide + 4 : targetSide;
         // Walks forward from the side after the source up to the target, wrapping past 3 by
         // adding 4. Example: source 3 and target 1 give targetEnd 5, so only index 4, that is
         // side 0, becomes LEFT_SIDE.
         int index = sourceSide + 1;
         int sourceEnd;
         while(true) {
            if(index < targetEnd) {
               this.sideAssigned[index % 4] = LEFT_SIDE;
               ++index;
               if(flag != 0) {
                  sourceEnd = sourceSide;
                  break;
               }
               if(flag == 0) {
                  continue;
               }
            }
            // The same wrap is used for the walk from the target round to the source. Example:
            // source 0 and target 2 give sourceEnd 4, so side 3 becomes RIGHT_SIDE. Adjacent sides
            // such as source 0 and target 1 leave no LEFT_SIDE and mark sides 2 and 3 RIGHT_SIDE.
            sourceEnd = sourceSide < targetSide ? sourceSide + 4 : sourceSide;
            break;
         }

         // sides between target and source side lie to the right
         for(int rightIndex = targetSide + 1; rightIndex < sourceEnd; ++rightIndex) {
            this.sideAssigned[rightIndex % 4] = RIGHT_SIDE;

            if(flag != 0) {
               return;
            }
            if(flag != 0) {
               break;
            }
         }

         // The end sides get intervals reaching from an edge of the graph bounds to the port
         // range: sides 0 and 2 use the x extent of the bounds, sides 1 and 3 the y extent.
         Rectangle bounds = this.context.getGraph().getBounds();
         Interval firstInterval;
         Interval secondInterval;
         // For sides 0 and 1, the first interval runs from the bounds minimum to the range
         // coordinate and the second from the range's first value to the bounds maximum; sides 2
         // and 3 swap which of the two is first.
         switch(sourceSide) {
         case 0:
            firstInterval = new Interval(bounds.getX(), this.context.getSourceRange().getCoordinate());
            secondInterval = new Interval(this.context.getSourceRange().getFirst(), bounds.getX() + bounds.getWidth());
            if(flag == 0) {
               break;
            }
         case 1:
            firstInterval = new Interval(bounds.getY(), this.context.getSourceRange().getCoordinate());
            secondInterval = new Interval(this.context.getSourceRange().getFirst(), bounds.getY() + bounds.getHeight());
            if(flag == 0) {
               break;
            }
         case 2:
            firstInterval = new Interval(this.context.getSourceRange().getFirst(), bounds.getX() + bounds.getWidth());
            secondInterval = new Interval(bounds.getX(), this.context.getSourceRange().getCoordinate());
            if(flag == 0) {
               break;
            }
         case 3:
            firstInterval = new Interval(this.context.getSourceRange().getFirst(), bounds.getY() + bounds.getHeight());
            secondInterval = new Interval(bounds.getY(), this.context.getSourceRange().getCoordinate());
            if(flag == 0) {
               break;
            }
         default:
            firstInterval = null;
            secondInterval = null;
         }

         this.startSegments[sourceSide] = firstInterval;
         this.endSegments[sourceSide] = secondInterval;
         // The target side builds the same two intervals per index but stores them the other way
         // round: start holds the interval that the source side keeps as end.
         switch(targetSide) {
         case 0:
            firstInterval = new Interval(bounds.getX(), this.context.getTargetRange().getCoordinate());
            secondInterval = new Interval(this.context.getTargetRange().getFirst(), bounds.getX() + bounds.getWidth());
            if(flag == 0) {
               this.startSegments[targetSide] = secondInterval;
               this.endSegments[targetSide] = firstInterval;
               return;
            }
         case 1:
            firstInterval = new Interval(bounds.getY(), this.context.getTargetRange().getCoordinate());
            secondInterval = new Interval(this.context.getTargetRange().getFirst(), bounds.getY() + bounds.getHeight());
            if(flag == 0) {
               this.startSegments[targetSide] = secondInterval;
               this.endSegments[targetSide] = firstInterval;
               return;
            }
         case 2:
            firstInterval = new Interval(this.context.getTargetRange().getFirst(), bounds.getX() + bounds.getWidth());
            secondInterval = new Interval(bounds.getX(), this.context.getTargetRange().getCoordinate());
            if(flag == 0) {
               this.startSegments[targetSide] = secondInterval;
               this.endSegments[targetSide] = firstInterval;
               return;
            }
         case 3:
            firstInterval = new Interval(this.context.getTargetRange().getFirst(), bounds.getY() + bounds.getHeight());
            secondInterval = new Interval(bounds.getY(), this.context.getTargetRange().getCoordinate());
            if(flag == 0) {
               this.startSegments[targetSide] = secondInterval;
               this.endSegments[targetSide] = firstInterval;
               return;
            }
         default:
            secondInterval = null;
            firstInterval = null;
            this.startSegments[targetSide] = secondInterval;
            this.endSegments[targetSide] = firstInterval;
            return;
         }
      } else {
         // A missing source or target cell means no sides are classified.
         this.straight = true;
      }
   }

   /**
    * With start true, returns the side's own index; otherwise the index is rotated by two, so 0
    * becomes 2 and 3 becomes 1.
    */
   private int sideIndex(LabelSide side, boolean start) {
      return start?side.getIndex():(side.getIndex() + 2) % 4;
   }

   /**
    * Returns the cost of the other edge relative to this one, plus possibly a pending overlap;
    * accumulator is the overlap carried over from earlier calls and may be null.
    */
   public PortAssignment.SideCost computePenalty(EdgeRoutingInfo other, PortAssignment.OverlapSegment accumulator) {
      int flag = PenaltyCalculator.controlFlag;
      if(!this.straight && other.getSourceCell() != null) {
         Interval shared = null;
         int sourceSide = this.sideIndex(other.getSourceCell(), true);
         Object sideA;
         sourceBlock: {
            // A fixed mark on the side wins; only unmarked sides fall through to the interval
            // tests.
            if(this.sideAssigned[sourceSide] != null) {
               sideA = this.sideAssigned[sourceSide];
               if(flag == 0) {
                  break sourceBlock;
               }
            }
            Interval sourceInterval;
            // In state 0, the intersection of the other edge's source and target ranges is tested
            // and kept in shared for the target test; any other state tests the source range
            // alone.
            if(other.getState() != 0) {
               sourceInterval = other.getSourceRange().getInterval();

               if(flag != 0) {
                  sourceInterval = shared = Interval.intersection(other.getSourceRange().getInterval(), other.getTargetRange().getInterval());
               }
            } else {
               sourceInterval = shared = Interval.intersection(other.getSourceRange().getInterval(), other.getTargetRange().getInterval());
            }

            // Ranges no longer than 1e-6 are tested with zero tolerance.
            double tolerance = sourceInterval.getLength() > 1.0E-6D?1.0E-6D:0.0D;
            boolean onStart = this.startSegments[sourceSide].overlapsWithTolerance(sourceInterval, tolerance);
            if(this.swapStart) {
               onStart = !onStart;
            }

            boolean onEnd = this.endSegments[sourceSide].overlapsWithTolerance(sourceInterval, tolerance);
            if(this.swapEnd) {
               onEnd = !onEnd;
            }

            // Both tests true gives BOTH_SIDES, exactly one gives LEFT_SIDE or RIGHT_SIDE, and
            // none gives null, which ends in cost 0.
            sideA = onStart?(onEnd?BOTH_SIDES:LEFT_SIDE):(onEnd?RIGHT_SIDE:null);
         }

         // The other edge's target is indexed with start false, rotating its side by two.
         int targetSide = this.sideIndex(other.getTargetCell(), false);
         Object sideB;
         targetBlock: {
            if(this.sideAssigned[targetSide] != null) {
               sideB = this.sideAssigned[targetSide];
               if(flag == 0) {
                  break targetBlock;
               }
            }
            Interval targetInterval;
            if(other.getState() != 0) {
               targetInterval = other.getTargetRange().getInterval();

               if(flag != 0) {
                  targetInterval = shared != null?shared:Interval.intersection(other.getSourceRange().getInterval(), other.getTargetRange().getInterval());
               }
            } else {
               targetInterval = shared != null?shared:Interval.intersection(other.getSourceRange().getInterval(), other.getTargetRange().getInterval());
            }

            double tolerance = targetInterval.getLength() > 1.0E-6D?1.0E-6D:0.0D;
            boolean onStart = this.startSegments[targetSide].overlapsWithTolerance(targetInterval, tolerance);
            if(this.swapStart) {
               onStart = !onStart;
            }

            boolean onEnd = this.endSegments[targetSide].overlapsWithTolerance(targetInterval, tolerance);
            if(this.swapEnd) {
               onEnd = !onEnd;
            }

            sideB = onStart?(onEnd?BOTH_SIDES:LEFT_SIDE):(onEnd?RIGHT_SIDE:null);
         }

         // Both ends BOTH_SIDES adds nothing and passes the accumulator on unchanged.
         if(sideA != null && sideB != null) {
            if(sideA == BOTH_SIDES && sideB == BOTH_SIDES) {
               return new SideCost(0, accumulator);
            } else if(sideA != BOTH_SIDES && sideB != BOTH_SIDES) {
               if(sideA == sideB) {
                  // With the same side at both ends, the pending overlap is charged its full
                  // length only when it lies on another side. Example: an accumulator of
                  // RIGHT_SIDE and length 2 with sideA LEFT_SIDE costs 2, and the result carries
                  // no overlap.
                  int cost = accumulator != null && !accumulator.side.equals(sideA)?accumulator.getLength():0;
                  // When both edges have state 2 and both sides carry fixed marks, each port
                  // position of the other edge is clamped into the other end's range. If neither
                  // clamped coordinate lies in the matching start intervals (for LEFT_SIDE) or end
                  // intervals (for RIGHT_SIDE), 2 is added.
                  if(this.context.getState() == 2 && other.getState() == 2 && this.sideAssigned[sourceSide] != null && this.sideAssigned[targetSide] != null) {
                     double secondCoord;
                     double firstCoord;
                     int firstSideIndex;
                     int secondSideIndex;
                     clampBlock: {
                        // A horizontal source cell makes the coordinate clamped into the source
                        // range, checked against the source's opposite index, the first pair;
                        // otherwise it becomes the second pair and the target pair becomes the
                        // first.
                        if(other.getSourceCell().isHorizontal()) {
                           secondCoord = other.getTargetRange().getInterval().clamp(other.getSourceRange().getPosition());
                           firstCoord = other.getSourceRange().getInterval().clamp(other.getTargetRange().getPosition());
                           firstSideIndex = other.getSourceCell().getOpposite().getIndex();
                           secondSideIndex = other.getTargetCell().getIndex();
                           if(flag == 0) {
                              break clampBlock;
                           }
                        }

                        secondCoord = other.getSourceRange().getInterval().clamp(other.getTargetRange().getPosition());
                        firstCoord = other.getTargetRange().getInterval().clamp(other.getSourceRange().getPosition());
                        secondSideIndex = other.getSourceCell().getOpposite().getIndex();
                        firstSideIndex = other.getTargetCell().getIndex();
                     }
                     if(sideA == LEFT_SIDE && !this.startSegments[firstSideIndex].contains(firstCoord) && !this.startSegments[secondSideIndex].contains(secondCoord) || sideA == RIGHT_SIDE && !this.endSegments[firstSideIndex].contains(firstCoord) && !this.endSegments[secondSideIndex].contains(secondCoord)) {
                        cost += 2;
                     }
                  }

                  return new SideCost(cost);
               } else {
                  // Different sides at the two ends cost 1, plus the pending overlap's length when
                  // it lies on a side other than sideA.
                  int cost = accumulator != null && !accumulator.side.equals(sideA)?accumulator.getLength():0;
                  return new SideCost(1 + cost);
               }
            } else {
               // When exactly one end is BOTH_SIDES, the other end's side becomes a new overlap of
               // length 1 from the other edge to this one, and merge settles it against the
               // accumulator.
               Object side = sideA != BOTH_SIDES?sideA:sideB;
               PortAssignment.OverlapSegment overlap = new PortAssignment.OverlapSegment(other.getEdge(), this.context.getEdge(), side, 1);
               PortAssignment.SideCost result = new PortAssignment.SideCost(0, overlap);
               result.merge(accumulator);
               return result;
            }
         } else {
            return new PortAssignment.SideCost(0);
         }
      } else {
         return new PortAssignment.SideCost(0);
      }
   }

   /**
    * Cost of one comparison plus an optional overlap that is still open.
    */
   static class SideCost {
      private int cost;
      private PortAssignment.OverlapSegment overlap;

      public SideCost(int cost) {
         this(cost, null);
      }

      public SideCost(int cost, PortAssignment.OverlapSegment overlap) {
         this.cost = cost;
         this.overlap = overlap;
      }

      public int getCost() {
         return this.cost;
      }

      public PortAssignment.OverlapSegment getOverlap() {
         return this.overlap;
      }

      public boolean hasOverlap() {
         return this.overlap != null;
      }

      /**
       * Opposite-side overlaps cancel pairwise: the shorter length is added to cost and the longer
       * keeps the rest. Example: an own LEFT_SIDE overlap of length 1 merged with a RIGHT_SIDE one
       * of length 3 adds 1 and leaves a RIGHT_SIDE overlap of length 2 with the other's edges;
       * equal lengths leave none. A null or same-side argument changes nothing, unless no overlap
       * was held, in which case it is adopted.
       */
      public void merge(PortAssignment.OverlapSegment other) {
         int flag = PenaltyCalculator.controlFlag;
         if(this.overlap == null) {
            this.overlap = other;

            if(flag == 0) {
               return;
            }
         }

         if(other != null && this.overlap.conflictsWith(other)) {
            int ownLength = this.overlap.getLength();
            int otherLength = other.getLength();
            int match = Math.min(ownLength, otherLength);
            this.cost += match;
            if(otherLength > match) {
               this.overlap = new PortAssignment.OverlapSegment(other.from, other.to, other.side, otherLength - match);

               if(flag == 0) {
                  return;
               }
            }

            if(ownLength > match) {
               this.overlap.setLength(ownLength - match);

               if(flag == 0) {
                  return;
               }
            }

            this.overlap = null;
         }

      }
   }

   /**
    * Open overlap between two edges on one side, with a length that merge cancels against
    * opposite-side overlaps.
    */
   static class OverlapSegment {
      private int overlapLength;
      private final Edge from;
      private final Edge to;
      private Object side;

      OverlapSegment(Edge from, Edge to, Object side, int length) {
         this.from = from;
         this.to = to;
         this.side = side;
         this.overlapLength = length;
      }

      public Edge getFrom() {
         return this.from;
      }

      public Edge getTo() {
         return this.to;
      }

      public int getLength() {
         return this.overlapLength;
      }

      public void setLength(int length) {
         this.overlapLength = length;
      }

      /**
       * Sides are compared with equals, so any two different side values conflict.
       */
      public boolean conflictsWith(PortAssignment.OverlapSegment other) {
         return !this.side.equals(other.side);
      }
   }
}
