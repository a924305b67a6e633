/*
 * Tracks, for one grid cell, the path segments routed through it and decides whether new boxes
 * still fit there. EventSweep.sweep files each edge's segments into sorted entry lists, one for
 * horizontal and one for vertical segments. It also widens per-side extremes that reach past the
 * cell and flags neighbouring cells dirty, and removeEntries undoes all of this. computeFlags and
 * placeAll first tighten the cell's bounds from dirty neighbours' extremes. mergeIntervals then
 * packs the entries against those bounds through canPlace and turns squeezed entries into sorted
 * blocked intervals, which fits tests each box against; merged lists are cached in minTarget and
 * maxTarget until segments change or a bound moves.
 */
package y.layout.router.polyline;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import y.geom.Rectangle2D;
import y.graph.BooleanMap;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.ElementCursor;
import y.graph.Handle;

class IntervalSweep {
   private final GridCell node;
   private final Grid grid;
   /**
    * Holds the EdgeRoutingInfo of every edge currently swept into this cell, one per EventSweep;
    * getIntervals returns this list.
    */
   private final ChainList minIntervals;
   /**
    * Entries of vertical segments, kept sorted by span max and then min; horizontal boxes are
    * tested against these.
    */
   private final ChainList maxIntervals;
   /**
    * Entries of horizontal segments, in the same order; vertical boxes are tested against these.
    */
   private final ChainList activeIntervals;
   /**
    * Maps a CandidateGroup, or a segment that has no group, to the handle of its entry, so that
    * grouped segments occupy a single entry.
    */
   private final HashMap pendingEvents;
   /**
    * Clearance kept on each side of an entry, rounded up to a whole number of grid steps in the
    * constructor.
    */
   private double margin;
   /**
    * Cached blocked intervals for vertical boxes, merged from activeIntervals over the x bounds;
    * null means it must be rebuilt.
    */
   private ChainList minTarget;
   /**
    * Cached blocked intervals for horizontal boxes, merged from maxIntervals over the y bounds;
    * null means it must be rebuilt.
    */
   private ChainList maxTarget;
   /**
    * Side indices used by extremes, bounds, dirtyFlags and sideLists: sides 0 and 1 are min sides,
    * and opposite sides differ by 2.
    */
   private static final int MIN_X = 0;
   private static final int MIN_Y = 1;
   private static final int MAX_X = 2;
   private static final int MAX_Y = 3;
   /**
    * Per side, how far this cell's segments reach, including margin. Min sides keep the largest
    * value and start at -Double.MAX_VALUE; max sides keep the smallest and start at
    * Double.MAX_VALUE. Neighbouring cells read these values in tighten.
    */
   private double[] extremes;
   /**
    * Usable range of the cell per side; it starts at the cell's own rectangle and is changed only
    * by tighten.
    */
   private double[] bounds;
   /**
    * Set by a neighbour's markDirty when its extreme on that side changed, and cleared by tighten
    * once the bound actually moves.
    */
   private boolean[] dirtyFlags;
   /**
    * Neighbour cells on sides 0 to 3, built lazily; a slot stays null when no cell lies on that
    * side.
    */
   private List[] sideLists;

   IntervalSweep(GridCell node, double margin, Grid grid) {
      super();
      this.node = node;
      this.grid = grid;
      // Example: step 10 and margin 12 give ceil(1.2) = 2 steps, so the margin becomes 20; without
      // a grid the margin is used as given.
      this.margin = grid != null ? grid.getStep() * Math.ceil(margin / grid.getStep()) : margin;
      this.minIntervals = new ChainList();
      this.maxIntervals = new ChainList();
      this.activeIntervals = new ChainList();
      this.pendingEvents = new HashMap();
      // The sentinels mean that nothing reaches out yet, so the first non-replacing updateExtreme
      // on any side always stores its value.
      this.extremes = new double[]{-Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
      this.bounds = new double[]{node.getX(), node.getY(), node.getMaxX(), node.getMaxY()};
      this.dirtyFlags = new boolean[4];
   }

   private int opposite(int side) {
      return (side + 2) % 4;
   }

   private boolean isMinSide(int side) {
      return side <= 1;
   }

   /**
    * True for the x sides 0 and 2, which are the sides that horizontal segments affect.
    */
   private boolean isHorizontal(int side) {
      return side == 0 || side == 2;
   }

   /**
    * Asks the owner for the cells inside the node's rectangle grown by margin, and files each
    * other cell under every side it lies fully beyond, so a diagonal neighbour lands in two lists.
    * The lists are computed once and then reused. When PenaltyCalculator.interruptFlag is set, the
    * scan stops early and the partial lists are kept.
    */
   private List[] getSideLists() {
      int flag = PenaltyCalculator.interruptFlag;
      if (this.sideLists == null) {
         this.sideLists = new List[4];
         Rectangle2D area = new Rectangle2D(this.node.getX() - this.margin, this.node.getY() - this.margin, this.node.getWidth() + 2.0D * this.margin, this.node.getHeight() + 2.0D * this.margin);
         for (GridCell cell : (List<GridCell>) this.node.getOwner().getRectItems(area)) {
            if (this.node != cell) {
               if (flag != 0) {
                  return this.sideLists;
               }

               // The comparisons use >= and <=, so a cell that only touches the node's edge still
               // counts as a neighbour on that side.
               if (this.node.getX() >= cell.getMaxX()) {
                  this.addToSide(cell, 0);
               }

               if (this.node.getMaxX() <= cell.getX()) {
                  this.addToSide(cell, 2);
               }

               if (this.node.getY() >= cell.getMaxY()) {
                  this.addToSide(cell, 1);
               }

               if (this.node.getMaxY() <= cell.getY()) {
                  this.addToSide(cell, 3);
                  if (flag != 0) {
                     break;
                  }
               }
            }
         }
      }

      return this.sideLists;
   }

   private void addToSide(GridCell cell, int side) {
      List list = this.sideLists[side];
      if (list == null) {
         list = new ChainList();
         this.sideLists[side] = list;
      }

      list.add(cell);
   }

   /**
    * Sides 0 to 3 map to the cell's min x, min y, max x and max y.
    */
   private double getSideCoordinate(GridCell cell, int side) {
      switch (side) {
         case 0:
            return cell.getX();
         case 1:
            return cell.getY();
         case 2:
            return cell.getMaxX();
         default:
            return cell.getMaxY();
      }
   }

   /**
    * Returns the list field itself, so callers see later sweeps and removals.
    */
   public ChainList getIntervals() {
      return this.minIntervals;
   }

   /**
    * Reports, per box, whether it fits against the blocked intervals for its orientation. Before
    * each box, the matching bounds are tightened, which drops a stale cache, and a missing cache
    * is rebuilt from the current bounds; a run of boxes with the same orientation therefore shares
    * one merge. skipGrid[i] tests box i on its raw range instead of grid points, so skipGrid must
    * be at least as long as boxes.
    */
   public boolean[] computeFlags(Box2[] boxes, boolean[] skipGrid) {
      int flag = PenaltyCalculator.interruptFlag;
      boolean[] result = new boolean[boxes.length];

      int i = 0;
      while(i < boxes.length) {
         Box2 box = boxes[i];
         boolean vertical = !box.isHorizontal();
         this.updateSweep(vertical);
         if (vertical && this.minTarget == null) {
            this.setTarget(new Interval(this.bounds[0], this.bounds[2]), true);
         } else if (!vertical && this.maxTarget == null) {
            this.setTarget(new Interval(this.bounds[1], this.bounds[3]), false);
         }

         result[i] = this.fits(box, vertical ? this.minTarget : this.maxTarget, skipGrid[i]);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Tests boxes as if the placed boxes were routed too. Each placed box becomes an entry in new
    * ChainLists built from the stored entry lists, and those lists are merged against freshly
    * tightened bounds. Every box is then checked with grid snapping turned on, and the merged
    * results are not cached.
    */
   public boolean[] placeAll(Box2[] boxes, List placed) {
      int flag = PenaltyCalculator.interruptFlag;
      // Horizontal boxes pair with vertical-segment entries and vertical boxes with horizontal
      // ones, as in setTarget.
      ChainList horizontalEntries = new ChainList(this.maxIntervals);
      ChainList verticalEntries = new ChainList(this.activeIntervals);
      Iterator it = placed.iterator();

      while(true) {
         if (it.hasNext()) {
            Box2 box = (Box2)it.next();
            if (flag != 0) {
               break;
            }

            this.insertInterval(new IntervalSweep.IntervalEntry(box), box.isHorizontal() ? horizontalEntries : verticalEntries);
            if (flag == 0) {
               continue;
            }
         }

         // Tightening here only drops the caches; the merges below are built directly from the new
         // bounds.
         this.updateSweep(true);
         break;
      }

      ChainList verticalTargets = this.mergeIntervals(new Interval(this.bounds[0], this.bounds[2]), verticalEntries, true);
      this.updateSweep(false);
      ChainList horizontalTargets = this.mergeIntervals(new Interval(this.bounds[1], this.bounds[3]), horizontalEntries, false);
      boolean[] result = new boolean[boxes.length];

      int i = 0;
      while(i < boxes.length) {
         Box2 box = boxes[i];
         if (flag != 0) {
            return result;
         }

         result[i] = this.fits(box, box.isHorizontal() ? horizontalTargets : verticalTargets, false);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Snaps the box range to grid points unless skipGrid is set, then clips it to the cell bounds
    * on the box's axis: x for vertical boxes, y for horizontal ones. It then finds the first
    * blocked interval that ends after the clipped min, which relies on targets being ascending as
    * mergeIntervals builds them. No grid point or an empty clip gives false, and no such blocked
    * interval gives true. Example: blocked [5,15] rejects a clipped [8,12] but accepts [4,12].
    */
   private boolean fits(Box2 box, ChainList targets, boolean skipGrid) {
      int flag = PenaltyCalculator.interruptFlag;
      boolean vertical = !box.isHorizontal();
      Interval range = this.grid != null && !skipGrid ? this.grid.gridPointsWithin(box.getRange(), vertical) : box.getRange();
      if (range == null) {
         return false;
      } else {
         double min = Math.max(range.getMin(), vertical ? this.bounds[0] : this.bounds[1]);
         double max = Math.min(range.getMax(), vertical ? this.bounds[2] : this.bounds[3]);
         if (min > max) {
            return false;
         } else {
            Iterator it = targets.iterator();

            Interval target;
            do {
               if (!it.hasNext()) {
                  return true;
               }

               target = (Interval)it.next();
            } while(!(target.getMax() > min));

            int cmp = target.getMin() < min ? -1 : (target.getMin() == min ? 0 : 1);
            if (flag == 0) {
               // the first target reaching past min must not strictly contain [min, max]
               return !(cmp < 0 && target.getMax() > max);
            }

            return (cmp & 1) != 0;
         }
      }
   }

   /**
    * Tightens the two sides across the box's axis and drops the matching cache if a bound moved.
    * Because the || short-circuits, side 2 (or 3) is tightened only when side 0 (or 1) did not
    * move; its dirty flag then stays set for a later call.
    */
   private void updateSweep(boolean vertical) {
      if (vertical) {
         if (!this.tighten(0) && !this.tighten(2)) {
            return;
         }

         this.minTarget = null;
         if (PenaltyCalculator.interruptFlag == 0) {
            return;
         }
      }

      if (this.tighten(1) || this.tighten(3)) {
         this.maxTarget = null;
      }

   }

   /**
    * Recomputes a dirty side, starting from the node's own edge. A min side takes the largest
    * neighbour extreme and a max side the smallest, so the bound never lies outside the cell's own
    * edge. If the result equals the current bound, nothing changes and the side stays dirty.
    * Example: node x = 100 and a left neighbour with extremes[0] = 110 set bounds[0] to 110.
    */
   private boolean tighten(int side) {
      int flag = PenaltyCalculator.interruptFlag;
      if (this.dirtyFlags[side]) {
         double limit = this.getSideCoordinate(this.node, side);
         List cells = this.getSideLists()[side];
         int state;
         computation: {
            if (cells != null) {
               for (GridCell cell : (List<GridCell>) cells) {
                  // A neighbour's extreme with the same side index is its reach toward this cell.
                  // For example, a left neighbour's extremes[0] is how far right its horizontal
                  // segments go, plus margin.
                  double extreme = cell.getSideSet().extremes[side];
                  state = this.isMinSide(side) ? 1 : 0;
                  if (flag != 0) {
                     break computation;
                  }

                  if (state != 0) {
                     limit = Math.max(limit, extreme);
                     if (flag == 0) {
                        continue;
                     }
                  }

                  limit = Math.min(limit, extreme);
                  if (flag != 0) {
                     break;
                  }
               }
            }

            double bound = this.bounds[side];
            state = bound > limit ? 1 : (bound == limit ? 0 : -1);
         }

         if (state != 0) {
            this.bounds[side] = limit;
            this.dirtyFlags[side] = false;
            return true;
         }
      }

      return false;
   }

   /**
    * Files one edge's segments into this cell and appends the resulting EventSweep to that edge's
    * list under NodeDataProvider.TYPE.
    */
   public void sweep(EdgeRoutingInfo info) {
      IntervalSweep.EventSweep event = new IntervalSweep.EventSweep(info);
      event.sweep();
      addEventTo(event, info.getEdge());
   }

   private static void addEventTo(IntervalSweep.EventSweep event, Edge edge) {
      // The value stored per edge is a ChainList of EventSweep objects, created on the first sweep
      // of that edge.
      BooleanMap map = (BooleanMap)edge.getGraph().getDataProvider(NodeDataProvider.TYPE);
      ChainList events = (ChainList)map.get(edge);
      if (events == null) {
         events = new ChainList();
         map.set(edge, events);
      }

      events.add(event);
   }

   /**
    * Walks from the head to the first entry with a larger max, or an equal max and a larger min,
    * and inserts before it; otherwise it appends. Equal spans therefore go after existing ones.
    * Example: inserting [2,5] into [0,3],[1,5],[3,5] places it between [1,5] and [3,5]. The
    * returned handle lets removeEntries unlink the entry later.
    */
   private Handle insertInterval(IntervalSweep.IntervalEntry entry, ChainList list) {
      int flag = PenaltyCalculator.interruptFlag;
      Interval span = entry.span;
      double min = span.getMin();
      double max = span.getMax();
      Handle cell = list.firstCell();

      // keep the list sorted by max, then by min
      Interval current;
      for(current = cell != null ? ((IntervalSweep.IntervalEntry)cell.getElement()).span : null; current != null && (current.getMax() < max || current.getMax() == max && current.getMin() <= min); current = cell != null ? ((IntervalSweep.IntervalEntry)cell.getElement()).span : null) {
         cell = cell.next();
         if (flag != 0) {
            break;
         }
      }

      Handle inserted;
      if (cell != null) {
         inserted = list.insertBefore(entry, cell);
         if (flag == 0) {
            return inserted;
         }
      }

      inserted = list.addLast(entry);
      return inserted;
   }

   /**
    * Horizontal sides scan activeIntervals and vertical sides maxIntervals. Min sides return the
    * smallest span min, max sides the largest span max. An empty list yields the start value, the
    * highest or lowest double.
    */
   private double findExtreme(int side) {
      int flag = PenaltyCalculator.interruptFlag;
      boolean horizontal = this.isHorizontal(side);
      boolean minSide = this.isMinSide(side);
      double extreme = minSide ? Double.MAX_VALUE : -Double.MAX_VALUE;

      for(Iterator it = (horizontal ? this.activeIntervals : this.maxIntervals).iterator(); it.hasNext();) {
         IntervalSweep.IntervalEntry entry = (IntervalSweep.IntervalEntry)it.next();
         if (minSide) {
            extreme = Math.min(extreme, entry.span.getMin());
            if (flag == 0) {
               continue;
            }
         }

         extreme = Math.max(extreme, entry.span.getMax());
         if (flag != 0) {
            break;
         }
      }

      return extreme;
   }

   /**
    * With replace set, any different value is stored, which removeEntries needs when entries go
    * away. Otherwise a value is kept only if it reaches further out: larger on min sides, smaller
    * on max sides. Neighbours beyond the opposite edge are flagged when the old or the new value
    * passes that edge, so both growth and retreat reach them. Example: cell x in [0,50], a
    * horizontal segment [20,60] and margin 5 set side 0 to 65, which passes 50.
    */
   private void updateExtreme(int side, double value, boolean replace) {
      double old = this.extremes[side];
      if (replace && value != old || !replace && (this.isMinSide(side) ? value > old : value < old)) {
         this.extremes[side] = value;
         double opposite = this.getSideCoordinate(this.node, this.opposite(side));
         int sign = this.isMinSide(side) ? 1 : -1;
         if (sign * opposite < sign * old || sign * opposite < sign * value) {
            this.markDirty(side);
         }

      }
   }

   /**
    * Flags the cells on the opposite side, since their tighten(side) reads this cell's
    * extremes[side].
    */
   private void markDirty(int side) {
      int flag = PenaltyCalculator.interruptFlag;
      List cells = this.getSideLists()[this.opposite(side)];
      if (cells != null) {
         Iterator it = cells.iterator();

         do {
            if (!it.hasNext()) {
               return;
            }

            ((GridCell)it.next()).getSideSet().dirtyFlags[side] = true;
         } while(flag == 0);

      }
   }

   /**
    * Vertical boxes merge the horizontal-segment entries and horizontal boxes the vertical ones.
    */
   private void setTarget(Interval range, boolean vertical) {
      ChainList targets = this.mergeIntervals(range, vertical ? this.activeIntervals : this.maxIntervals, vertical);
      if (vertical) {
         this.minTarget = targets;
         if (PenaltyCalculator.interruptFlag == 0) {
            return;
         }
      }

      this.maxTarget = targets;
   }

   /**
    * Builds the ascending, non-overlapping list of positions blocked on one axis. With no entries,
    * nothing is blocked. If the range holds no grid point, the whole range plus margin at both
    * ends is blocked. Otherwise canPlace first writes each entry's earliest start and latest end,
    * which the loop below reads.
    */
   private ChainList mergeIntervals(Interval range, ChainList entries, boolean vertical) {
      int flag = PenaltyCalculator.interruptFlag;
      ChainList result = new ChainList();
      if (entries.size() == 0) {
         return result;
      } else if (!this.canPlace(entries, range, vertical)) {
         result.add(new Interval(range.getMin() - this.margin, range.getMax() + this.margin));
         return result;
      } else {
         Iterator it = entries.iterator();

         while(it.hasNext()) {
            IntervalSweep.IntervalEntry entry = (IntervalSweep.IntervalEntry)it.next();
            // only entries squeezed below twice the margin produce a blocked interval
            if (!(entry.end - entry.start < 2.0D * this.margin)) {
               continue;
            }

            // Example: margin 10, start 30 and end 45 give blocked [35,40]; end - start below 2 *
            // margin keeps low below high.
            double low = entry.end - this.margin;
            double high = entry.start + this.margin;
            Handle successor = null;
            if (flag != 0) {
               return result;
            }

            // Intervals ending at or before low are skipped, the first one starting at or after
            // high becomes the insertion point, and every interval in between overlaps and is
            // absorbed into low..high.
            Handle cell = result.firstCell();
            while(cell != null) {
               Interval blocked = (Interval)cell.getElement();
               if (blocked.getMin() >= high) {
                  successor = cell;
                  break;
               }

               if (blocked.getMax() <= low) {
                  cell = cell.next();
                  continue;
               }

               low = Math.min(low, blocked.getMin());
               high = Math.max(high, blocked.getMax());
               Handle merged = cell;
               cell = cell.next();
               result.removeCell(merged);
            }

            Interval blocked = new Interval(low, high);
            if (successor != null) {
               result.insertBefore(blocked, successor);
            } else {
               result.addLast(blocked);
            }
         }

         return result;
      }
   }

   /**
    * Returns false only when the limits hold no grid point; otherwise it returns true. A forward
    * pass gives each entry the earliest start it can take one margin after the previous one. A
    * backward pass from the range end gives each entry the latest end. Both passes step to grid
    * lines and write into the entries' start and end fields.
    */
   private boolean canPlace(ChainList entries, Interval limits, boolean vertical) {
      int flag = PenaltyCalculator.interruptFlag;
      Interval range = this.grid != null ? this.grid.gridPointsWithin(limits, vertical) : limits;
      if (range == null) {
         return false;
      } else {
         ChainList remaining = new ChainList(entries);
         double position = range.getMin();

         // push every entry as far to the start as possible
         while(true) {
            if (remaining.size() > 0) {
               // Example without a grid: range [0,100], margin 10 and spans [5,50] and [8,50] give
               // starts 5 and then max(15,8) = 15.
               IntervalSweep.IntervalEntry entry = this.findMinStart(remaining, position);
               entry.start = Math.max(position, entry.span.getMin());
               position = this.roundUp(entry.start + this.margin, vertical);
               if (flag != 0) {
                  break;
               }

               continue;
            }

            remaining = new ChainList(entries);
            break;
         }

         position = range.getMax();

         // push every entry as far to the end as possible
         while(remaining.size() > 0) {
            IntervalSweep.IntervalEntry entry = this.findMaxEnd(remaining, position);
            entry.end = Math.min(position, entry.span.getMax());
            position = this.roundDown(entry.end - this.margin, vertical);
            if (flag != 0) {
               break;
            }
         }

         return true;
      }
   }

   /**
    * Removes and returns the entry with the smallest span min. It scans from the head and stops as
    * soon as the best min is at or below limit, because no later entry could start before limit
    * anyway. Callers pass only non-empty lists.
    */
   private IntervalSweep.IntervalEntry findMinStart(ChainList list, double limit) {
      int flag = PenaltyCalculator.interruptFlag;
      double best = Double.MAX_VALUE;
      Handle bestCell = null;

      for(Handle cell = list.firstCell(); cell != null; cell = cell.next()) {
         IntervalSweep.IntervalEntry entry = (IntervalSweep.IntervalEntry)cell.getElement();
         if (flag != 0) {
            break;
         }

         if (entry.span.getMin() < best) {
            bestCell = cell;
            best = entry.span.getMin();
         }

         if (best <= limit) {
            break;
         }

         if (flag != 0) {
            break;
         }
      }

      IntervalSweep.IntervalEntry found = (IntervalSweep.IntervalEntry)list.removeCell(bestCell);
      return found;
   }

   /**
    * Mirror of findMinStart: it scans from the tail for the largest span max and stops once the
    * best max is at or above limit.
    */
   private IntervalSweep.IntervalEntry findMaxEnd(ChainList list, double limit) {
      int flag = PenaltyCalculator.interruptFlag;
      double best = -Double.MAX_VALUE;
      Handle bestCell = null;

      for(Handle cell = list.lastCell(); cell != null; cell = cell.prev()) {
         IntervalSweep.IntervalEntry entry = (IntervalSweep.IntervalEntry)cell.getElement();
         if (flag != 0) {
            break;
         }

         if (entry.span.getMax() > best) {
            bestCell = cell;
            best = entry.span.getMax();
         }

         if (best >= limit) {
            break;
         }

         if (flag != 0) {
            break;
         }
      }

      IntervalSweep.IntervalEntry found = (IntervalSweep.IntervalEntry)list.removeCell(bestCell);
      return found;
   }

   /**
    * Example: step 10, offset 3 and value 27 give ceil(2.4) * 10 + 3 = 33, while roundDown gives
    * 23. The first grid offset is used for vertical and the second otherwise.
    */
   private double roundUp(double value, boolean vertical) {
      if (this.grid != null) {
         double offset = vertical ? this.grid.getFirstOffset() : this.grid.getSecondOffset();
         return Math.ceil((value - offset) / this.grid.getStep()) * this.grid.getStep() + offset;
      } else {
         return value;
      }
   }

   private double roundDown(double value, boolean vertical) {
      if (this.grid != null) {
         double offset = vertical ? this.grid.getFirstOffset() : this.grid.getSecondOffset();
         return Math.floor((value - offset) / this.grid.getStep()) * this.grid.getStep() + offset;
      } else {
         return value;
      }
   }

   /**
    * One edge's contribution to the cell: sweep inserts its segments and removeEntries takes them
    * out again.
    */
   class EventSweep {
      private final EdgeRoutingInfo graph;
      /**
       * The segments of the edge, taken once at construction; removeEntries walks the same list,
       * so it undoes what sweep added.
       */
      private final ChainList edges;
      /**
       * Handle in minIntervals while the edge is swept, null otherwise.
       */
      private Handle cursor;

      EventSweep(EdgeRoutingInfo info) {
         super();
         this.graph = info;
         this.edges = new ChainList(info.getCellList());
      }

      /**
       * Sweeping again first removes the previous entries, so an edge is never counted twice. Each
       * segment widens the extremes on its axis: horizontal segments set sides 0 and 2, vertical
       * segments sides 1 and 3, using the far end plus margin and the near end minus margin. The
       * cache for the box orientation that reads that list is then dropped.
       */
      void sweep() {
         int flag = PenaltyCalculator.interruptFlag;
         if (this.cursor != null) {
            this.removeEntries();
         }

         this.cursor = IntervalSweep.this.minIntervals.addLast(this.graph);

         for (PathSegment segment : (Iterable<PathSegment>) this.edges) {
            this.addEntry(segment, segment.isHorizontal() ? IntervalSweep.this.activeIntervals : IntervalSweep.this.maxIntervals);
            Interval range = segment.getInterval();
            if (segment.isHorizontal()) {
               IntervalSweep.this.updateExtreme(0, range.getMax() + IntervalSweep.this.margin, false);
               IntervalSweep.this.updateExtreme(2, range.getMin() - IntervalSweep.this.margin, false);
               if (flag != 0) {
                  IntervalSweep.this.updateExtreme(1, range.getMax() + IntervalSweep.this.margin, false);
                  IntervalSweep.this.updateExtreme(3, range.getMin() - IntervalSweep.this.margin, false);
               }
            } else {
               IntervalSweep.this.updateExtreme(1, range.getMax() + IntervalSweep.this.margin, false);
               IntervalSweep.this.updateExtreme(3, range.getMin() - IntervalSweep.this.margin, false);
            }

            if (segment.isHorizontal()) {
               IntervalSweep.this.minTarget = null;
               if (flag == 0) {
                  continue;
               }
            }

            IntervalSweep.this.maxTarget = null;
            if (flag != 0) {
               break;
            }
         }
      }

      /**
       * Segments sharing a CandidateGroup share one entry: later segments are only appended to its
       * items, and the span stays as the first segment set it.
       */
      private void addEntry(PathSegment segment, ChainList target) {
         CandidateGroup group = segment.getGroup();
         if (group != null && IntervalSweep.this.pendingEvents.containsKey(group)) {
            IntervalSweep.IntervalEntry entry = (IntervalSweep.IntervalEntry)((Handle)IntervalSweep.this.pendingEvents.get(group)).getElement();
            entry.items.add(segment);
         } else {
            Handle cell = IntervalSweep.this.insertInterval(new IntervalSweep.IntervalEntry(segment), target);
            IntervalSweep.this.pendingEvents.put(group != null ? group : segment, cell);
         }

      }

      public Edge getGraphNode() {
         return this.graph.getEdge();
      }

      public EdgeRoutingInfo getGraph() {
         return this.graph;
      }

      /**
       * Reverses sweep. An entry leaves its list only when its last segment is removed. The
       * extremes of that axis are then rebuilt from the remaining entries with replace, which can
       * pull them back in and flag neighbours. When the edge is not swept, nothing happens.
       */
      void removeEntries() {
         int flag = PenaltyCalculator.interruptFlag;
         if (this.cursor != null) {
            IntervalSweep.this.minIntervals.removeCell(this.cursor);
            this.cursor = null;
            ElementCursor segments = this.edges.cursor();

            do {
               if (!segments.isValid()) {
                  return;
               }

               PathSegment segment = (PathSegment)segments.current();
               CandidateGroup group = segment.getGroup();
               Handle cell = (Handle)IntervalSweep.this.pendingEvents.get(group != null ? group : segment);
               IntervalSweep.IntervalEntry entry = (IntervalSweep.IntervalEntry)cell.getElement();
               entry.items.remove(segment);
               removal: {
                  if (entry.items.size() == 0) {
                     IntervalSweep.this.pendingEvents.remove(group != null ? group : segment);
                     if (segment.isHorizontal()) {
                        IntervalSweep.this.activeIntervals.removeCell(cell);
                        IntervalSweep.this.minTarget = null;
                        // Side 2 gets the smallest remaining span min minus margin, and side 0 the
                        // largest span max plus margin. With no entries left, these return to the
                        // Double sentinels, because adding an ordinary margin does not change a
                        // double that large.
                        double extreme = IntervalSweep.this.findExtreme(0) - IntervalSweep.this.margin;
                        IntervalSweep.this.updateExtreme(2, extreme, true);
                        extreme = IntervalSweep.this.findExtreme(2) + IntervalSweep.this.margin;
                        IntervalSweep.this.updateExtreme(0, extreme, true);
                        if (flag == 0) {
                           break removal;
                        }
                     }

                     IntervalSweep.this.maxIntervals.removeCell(cell);
                     IntervalSweep.this.maxTarget = null;
                     double extreme = IntervalSweep.this.findExtreme(1) - IntervalSweep.this.margin;
                     IntervalSweep.this.updateExtreme(3, extreme, true);
                     extreme = IntervalSweep.this.findExtreme(3) + IntervalSweep.this.margin;
                     IntervalSweep.this.updateExtreme(1, extreme, true);
                  }
               }

               segments.next();
            } while(flag == 0);

         }
      }
   }

   /**
    * One slot in an entry list: the span it may occupy, the start and end that canPlace computed,
    * and the segments that share it.
    */
   class IntervalEntry {
      Interval span;
      double start;
      double end;
      ChainList items;

      IntervalEntry(PathSegment segment) {
         super();
         // The span is snapped to grid points only when the grid fits the interval; otherwise the
         // raw interval is used.
         this.span = IntervalSweep.this.grid != null && IntervalSweep.this.grid.fits(segment.getInterval(), segment.isHorizontal()) ? IntervalSweep.this.grid.gridPointsWithin(segment.getInterval(), segment.isHorizontal()) : segment.getInterval();
         this.items = new ChainList();
         this.items.add(segment);
      }

      /**
       * Box entries leave items null; mergeIntervals and canPlace read only span, start and end.
       */
      IntervalEntry(Box2 box) {
         super();
         Interval range = box.getRange();
         this.span = IntervalSweep.this.grid != null && IntervalSweep.this.grid.fits(range, !box.isHorizontal()) ? IntervalSweep.this.grid.gridPointsWithin(range, !box.isHorizontal()) : range;
      }
   }
}
