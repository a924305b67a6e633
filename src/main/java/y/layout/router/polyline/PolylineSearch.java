/*
 * Routes edges one at a time through a grid of rectangular cells, using a best-first search over
 * labels, where a label is a node that crosses a cell border within a sub-interval.
 * searchWithinTimeLimit gives each edge a time gate and calls search, then maps the results into
 * the context's item cache. search seeds an open queue from the context's cells and repeatedly
 * polls the cheapest cost-plus-estimate node. Each polled node expands into neighbour cells
 * through candidate border intervals; if time runs out first, search retries with relaxed penalty
 * settings. Registered PenaltyCalculators supply costs, estimates, acceptance and lifecycle
 * callbacks, PortSide hooks observe queue events, and PenaltyVisitors propose border
 * sub-intervals. beginSearch must run first, because it sets the routing context and the result
 * map that search reads, and endSearch clears every registration.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import y.base.BooleanMap;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ElementCursor;
import y.base.Handle;
import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;
import y.util.GraphFactory;

public class PolylineSearch {
  /**
   * endSearch looks up a data provider on the layout graph under this key; if the provider returns
   * an int array, its first slot receives visitedCount.
   */
  private static final String VISITED_NEIGHBORS_KEY =
      "y.layout.router.polyline.PathSearch.VISITED_NEIGHBORS";
  /**
   * Tolerance used by classifyEntry when comparing cell coordinates.
   */
  private static final double EPSILON = 1e-06;
  private static final boolean DEBUG = false;

  /**
   * Maps each routed edge to its LaneBucket. It is created in beginSearch and dropped in
   * endSearch, so getResult only works between those two calls.
   */
  private BooleanMap entranceResults;
  /**
   * visitedCount counts expansions across every search since beginSearch, while expansionCount
   * restarts at zero for each search attempt, including relaxed retries.
   */
  int visitedCount;
  int expansionCount;
  /**
   * A one-slot array replaced at each attempt; when search finishes, its slot holds that attempt's
   * expansionCount.
   */
  int[] visitedNeighbors;

  private RoutingContext2 pathContext;

  /**
   * PenaltyCalculators consulted in registration order by almost every step of the search;
   * endSearch resets and removes them all.
   */
  private ChainList pathModifiers = new ChainList();
  private ChainList expansionHooks = new ChainList();
  private ChainList borderAdapters = new ChainList();
  /**
   * Cells whose data map was filled by indexLabel. clearTouched nulls these maps after each edge
   * so the next edge starts with empty label indices.
   */
  private ChainList touchedCells = new ChainList();
  /**
   * Open queue of search nodes, keyed by cost plus the heuristic offset.
   */
  private SegmentQueue openList = new SegmentQueue();

  /**
   * Gate ticked once per polled node. searchWithinTimeLimit replaces it for each edge, and search
   * needs it set before it runs.
   */
  private CountingGate budget;

  ChainList getPathModifiers() {
    return this.pathModifiers;
  }

  public boolean addPathModifier(PenaltyCalculator modifier) {
    return this.pathModifiers.add(modifier);
  }

  public boolean removePathModifier(PenaltyCalculator modifier) {
    return this.pathModifiers.remove(modifier);
  }

  ChainList getExpansionHooks() {
    return this.expansionHooks;
  }

  boolean addExpansionHook(PortSide hook) {
    return this.expansionHooks.add(hook);
  }

  boolean removeExpansionHook(PortSide hook) {
    return this.expansionHooks.remove(hook);
  }

  /**
   * Calls assignSide on each hook in order. The side codes used in this class are 1 when a node is
   * first queued, 0 when it is polled, and 2 when an already queued node gets a cheaper cost and
   * is requeued.
   */
  private void fireExpansionHooks(SearchNode node, RoutingContext ctx, byte side) {
    int interrupt = PenaltyCalculator.interruptFlag;

    ElementCursor cursor = this.getExpansionHooks().cursor();

    while (cursor.valid()) {
      PortSide expansionHook = (PortSide) cursor.current();

      expansionHook.assignSide(node, ctx, side);
      cursor.next();
      if (interrupt != 0) break;
    }
  }

  ChainList getBorderAdapters() {
    return this.borderAdapters;
  }

  public boolean addBorderAdapter(PenaltyVisitor adapter) {
    return this.borderAdapters.add(adapter);
  }

  public boolean removeBorderAdapter(PenaltyVisitor adapter) {
    return this.borderAdapters.remove(adapter);
  }

  /**
   * Must precede any search, because search and buildNeighbors reach the grid graph through
   * pathContext and results are stored in the map created here.
   */
  public void beginSearch(RoutingContext2 pathContext) {
    int interrupt = PenaltyCalculator.interruptFlag;
    this.pathContext = pathContext;
    this.entranceResults = GraphFactory.createMap();
    this.visitedCount = 0;

    for (PenaltyCalculator modifier : (Iterable<PenaltyCalculator>) this.pathModifiers) {
      modifier.setContext(pathContext);
      if (interrupt != 0) break;
    }
  }

  /**
   * Resets each modifier before removing it, then clears hooks, adapters, touched cells and the
   * queue, so a new beginSearch starts with no registrations.
   */
  public void endSearch() {
    int interrupt = PenaltyCalculator.interruptFlag;
    ChainList modifiers = this.getPathModifiers();

    ElementCursor cursor = modifiers.cursor();
    while (true) {
      if (cursor.valid()) {
        PenaltyCalculator modifier = (PenaltyCalculator) cursor.current();
        modifier.reset();
        cursor.next();
        if (interrupt != 0) break;
        continue;
      }
      modifiers.clear();

      break;
    }

    // Read before pathContext is nulled below, because the visited count is reported through this
    // graph afterwards.
    LayoutGraph layout = this.pathContext.getEdgeInfo();

    this.expansionHooks.clear();
    this.borderAdapters.clear();
    this.touchedCells.clear();
    this.openList.clearEntries();

    this.budget = null;
    this.pathContext = null;
    this.entranceResults = null;

    DataProvider visitedInfo = layout.getDataProvider(VISITED_NEIGHBORS_KEY);

    if (visitedInfo != null) {
      int[] suppliedCount = (int[]) visitedInfo.get(layout);

      if (suppliedCount != null) {
        suppliedCount[0] = this.visitedCount;
      }
    }

    this.visitedNeighbors = null;
  }

  void putResult(Edge edge, LaneBucket channel) {
    this.entranceResults.put(edge, channel);
  }

  /**
   * Returns null for an edge with no stored result, including an edge whose search exhausted the
   * queue without reaching a target.
   */
  public LaneBucket getResult(Edge edge) {
    return (LaneBucket) this.entranceResults.get(edge);
  }

  /**
   * Runs attempts until one reaches a target cell that every modifier accepts. When the gate stops
   * an attempt while nodes are still queued, penaltyMixin rises by 0.25 and the attempt restarts
   * on a relaxed copy of the original settings. The mixin values are 0, 0.25, 0.5, 0.75 and 1.0.
   * At 1.0 the gate is no longer ticked, so that attempt runs until it reaches a target or the
   * queue empties.
   */
  protected void search(RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    Edge edge = context.getEdge();
    boolean pathFound = false;
    EdgeRouterSettings cfg = context.getSettings();
    LayoutSettings originalSettings = cfg.getPenaltySettings();
    double penaltyMixin = 0;

    searchLoop:
    while (!pathFound) {
      // Per-attempt counters are reset, so a retry reports only its own expansions.
      this.expansionCount = 0;
      this.visitedNeighbors = new int[1];

      ElementCursor initCursor = this.getPathModifiers().cursor();

      while (initCursor.valid()) {
        PenaltyCalculator modifier = (PenaltyCalculator) initCursor.current();

        modifier.initialize(context);
        initCursor.next();
        if (interrupt != 0) continue searchLoop;
      }

      // Seed nodes already have a parent buffer node, a path label and the shared border as their
      // interval.
      Iterator start = this.buildNeighbors(context).iterator();
      boolean done;

      queueLoop:
      while (true) {
        pushStart:
        {
          if (start.hasNext()) {
            SearchNode searchnode = (SearchNode) start.next();

            // A seed's cost gains the modifiers' node penalties, and its offset is the heuristic
            // estimate, so its queue priority is cost plus offset.
            searchnode.setCost(searchnode.getCost() + this.sumModifierCosts(searchnode));
            searchnode.setOffset(this.priorityCost(searchnode, context));
            this.openList.enqueue(searchnode, searchnode.getCost() + searchnode.getOffset());
            // flagA marks a node as being in the open queue; expand uses it to choose between
            // requeue and enqueue, and a poll clears it.
            searchnode.setFlagA(true);
            this.fireExpansionHooks(searchnode, context, (byte) 1);
            if (interrupt != 0) break pushStart;
            continue;
          }

          openLoop:
          while (!this.openList.isEmpty()) {
            SearchNode current = this.openList.poll();

            this.fireExpansionHooks(current, context, (byte) 0);
            current.setFlagA(false);

            GridCell currentCell = current.getCell();

            // Reaching a target cell is not enough: every modifier must also accept the label,
            // otherwise the node is expanded like any other.
            if (context.isTarget(currentCell) && this.acceptsLabel(current)) {
              pathFound = true;

              LaneBucket channel = buildResult(current, context.getEdge());

              this.notifyResult(channel);
              this.putResult(edge, channel);
              // Leaves the open loop with pathFound set, so done becomes true and no retry
              // follows.
              if (interrupt == 0) break;
            }

            Iterator neighbors =
                this.pathContext.getContext().getGridGraph().getNeighbors(currentCell).iterator();

            while (true) {
              if (neighbors.hasNext()) {
                this.expand(current, (GridCell) neighbors.next(), context);
                if (interrupt != 0) break;
                continue;
              }
              // the time budget is only checked while penalties can still be relaxed
              if (penaltyMixin < 1.0) {
                // When the gate answers true, the open loop is left with nodes still queued, so
                // done is false and the relaxed-retry branch below sees a non-empty queue.
                done = this.budget.tick();
                if (interrupt == 0) {
                  if (done) break openLoop;
                  // The gate did not fire, so only the neighbour loop is left and polling
                  // continues.
                  break;
                }
                break queueLoop;
              }
              break;
            }
          }
        }
        done = pathFound;
        break;
      }

      if (!done) {
        ElementCursor layoutCursor = this.getPathModifiers().cursor();

        while (true) {
          relax:
          {
            if (layoutCursor.valid()) {
              PenaltyCalculator modifier = (PenaltyCalculator) layoutCursor.current();

              // Every modifier is told about the failed attempt before the retry decision.
              modifier.beginLayout(context);
              layoutCursor.next();
              if (interrupt != 0) break relax;
              continue;
            }
            // search was aborted: retry with relaxed penalties
            if (!this.openList.isEmpty()) {
              // Each retry copies the original settings instead of the previous relaxed ones, so
              // relaxation does not compound; mixin 0.5 is applied to the original values.
              LayoutSettings relaxedSettings = originalSettings.copy();
              penaltyMixin = Math.min(1, penaltyMixin + 0.25);
              this.applyPenalty(relaxedSettings, penaltyMixin, context);
              cfg.setPenaltySettings(relaxedSettings);
              continue searchLoop;
            }
          }
          // The queue is empty, so the search space is exhausted. No result is stored for the edge
          // and the original settings are restored before leaving.
          if (cfg.getPenaltySettings() != originalSettings) {
            cfg.setPenaltySettings(originalSettings);
            if (interrupt != 0) break;
          }
          break searchLoop;
        }
      }

      // A successful relaxed attempt also restores the original settings for the next edge.
      if (cfg.getPenaltySettings() != originalSettings) {
        cfg.setPenaltySettings(originalSettings);
        if (interrupt != 0) break;
      }
    }

    ElementCursor routingCursor = this.getPathModifiers().cursor();

    while (routingCursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) routingCursor.current();

      // Runs once per edge, after the last attempt, whether or not a path was found.
      modifier.beforeRouting(context);
      routingCursor.next();
      if (interrupt != 0) return;
    }

    this.visitedNeighbors[0] = this.expansionCount;
    // Drops the label indices and queue entries of this edge so the next edge's labels start
    // clean.
    this.clearTouched();
  }

  /**
   * Scales integer settings toward zero in four groups that shrink at different speeds, and the
   * casts truncate. At mixin 0.25 the factors are 1, 0.5, 0.125 and 0, so node spacing is
   * unchanged, edge spacing and the last group are already zero, and a tolerance of 10 becomes 1.
   */
  protected void applyPenalty(LayoutSettings settings, double mixin, RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    // Node spacing is untouched until mixin passes 0.3 and reaches zero at 0.8; for example, mixin
    // 0.5 gives factor 0.6.
    double factor = 1 - Math.min(1, Math.max(0, mixin - 0.3) * 2);

    settings.setNodeSpacing((int) (settings.getNodeSpacing() * factor));
    factor = 1 - Math.min(1, mixin * 2);

    settings.setIterations((int) (settings.getIterations() * factor));

    settings.setMinHeight((int) (settings.getMinHeight() * factor));
    settings.setMaxWidth((int) (settings.getMaxWidth() * factor));

    factor = 1 - Math.min(1, mixin * 3.5);
    settings.setTolerance((int) (settings.getTolerance() * factor));
    settings.setCornerRadius((int) (settings.getCornerRadius() * factor));
    settings.setLayerSpacing((int) (settings.getLayerSpacing() * factor));
    settings.setSwitchPenalty((int) (settings.getSwitchPenalty() * factor));
    settings.setMinLength((int) (settings.getMinLength() * factor));
    settings.setMaxDepth((int) (settings.getMaxDepth() * factor));
    settings.setMinGap((int) (settings.getMinGap() * factor));

    factor = 1 - Math.min(1, mixin * 10);
    settings.setEdgeSpacing((int) (settings.getEdgeSpacing() * factor));
    settings.setGroupPadding((int) (settings.getGroupPadding() * factor));
    settings.setLabelPadding((int) (settings.getLabelPadding() * factor));
    settings.setRouteSpacing((int) (settings.getRouteSpacing() * factor));

    if (interrupt != 0) {
      ChainList.armed = !ChainList.armed;
    }
  }

  /**
   * Sum of every modifier's node penalty; it is zero when no modifiers are registered.
   */
  private double sumModifierCosts(SearchNode node) {
    int interrupt = PenaltyCalculator.interruptFlag;
    double penalty = 0;

    ElementCursor cursor = this.getPathModifiers().cursor();

    while (cursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) cursor.current();

      penalty += modifier.nodePenalty(node);
      if (interrupt != 0) break;
      cursor.next();
      if (interrupt != 0) break;
    }

    return penalty;
  }

  private void clearTouched() {
    int interrupt = PenaltyCalculator.interruptFlag;

    ElementCursor cursor = this.touchedCells.cursor();

    while (cursor.valid()) {
      GridCell cell = (GridCell) cursor.current();

      cell.setData((HashMap) null);
      cursor.next();
      if (interrupt != 0) return;
    }

    this.touchedCells.clear();
    this.openList.clearEntries();
  }

  /**
   * Returns at once when there are no edges. Otherwise it informs the modifiers, routes each edge
   * under its own gate, notifies the modifiers with afterRouting, records each found path in the
   * item cache and removes the routing infos of any realizer bucket the cache returns for that
   * edge.
   */
  public void searchWithinTimeLimit(RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    int segs = context.getEdgeCursor().size();

    if (segs == 0) {
      return;
    }

    long end = System.currentTimeMillis() + context.getTimeLimit();

    ElementCursor modifierCursor = this.getPathModifiers().cursor();

    while (modifierCursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) modifierCursor.current();

      modifier.setLayoutInfo(context);
      modifierCursor.next();
      if (interrupt != 0) break;
    }

    EdgeCursor edgeCursor = context.getEdgeCursor();

    while (edgeCursor.valid()) {
      context.setCurrentEdge(edgeCursor.edge());

      long timeLeft = context.getRemainingTime();
      if (interrupt != 0) break;

      // With unlimited remaining time, the gate never fires, so each edge's search ends only on a
      // target or an empty queue and never relaxes its penalties.
      if (timeLeft == Long.MAX_VALUE) {
        this.budget = new UnlimitedGate();
      } else {
        long start = System.currentTimeMillis();

        // share the remaining time among the edges still to be routed
        long deadline = start +
            Math.min((end - start) / segs,
                context.getRemainingTime());
        // Each edge gets at most an even share of the time up to end: 1000 ms left and 4 edges
        // give 250 ms, unless getRemainingTime is smaller. segs falls after each edge, so later
        // edges get larger shares of what is left.
        this.budget = new AdaptiveGate(start, deadline);
      }

      this.search(context);
      // Fewer edges remain, which makes the next edge's share of the time up to end larger.
      segs--;
      edgeCursor.next();
    }

    modifierCursor = this.getPathModifiers().cursor();

    while (modifierCursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) modifierCursor.current();

      modifier.afterRouting(context);
      modifierCursor.next();
      if (interrupt != 0) break;
    }

    ItemCache cache = context.getItemCache();

    edgeCursor = context.getEdgeCursor();

    while (edgeCursor.valid()) {
      Edge edge = edgeCursor.edge();

      LaneBucket pathSegment = this.getResult(edge);
      if (interrupt != 0) break;
      if (pathSegment != null) {
        // Only edges whose search found a path are mapped; edges without a result are skipped.
        cache.mapKey(edge, pathSegment);

        CandidateSegment realizerBucket = cache.getRealizerForNode(edge);

        if (realizerBucket != null) {
          this.removeEdges(realizerBucket);
        }
      }
      edgeCursor.next();
    }

    modifierCursor = this.getPathModifiers().cursor();
    while (modifierCursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) modifierCursor.current();
      modifier.onEdgeChange(cache);
      modifierCursor.next();
      if (interrupt != 0) return;
    }
  }

  /**
   * Each routing info is removed from the routing-info list of its own graph, which is not
   * necessarily the same graph for every info.
   */
  private void removeEdges(CandidateSegment realizerBin) {
    int interrupt = PenaltyCalculator.interruptFlag;
    List routingInfos = realizerBin.getEdgeInfos();

    for (EdgeRoutingInfo routingInfo : (List<EdgeRoutingInfo>) routingInfos) {
      routingInfo.getGraph().getRoutingInfos().remove(routingInfo);

      if (interrupt != 0) break;
    }
  }

  /**
   * Every modifier sees the found channel before it is stored as the edge's result.
   */
  protected void notifyResult(LaneBucket channel) {
    int interrupt = PenaltyCalculator.interruptFlag;

    ElementCursor cursor = this.getPathModifiers().cursor();

    while (cursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) cursor.current();

      modifier.prepare(channel);
      cursor.next();
      if (interrupt != 0) break;
    }
  }

  /**
   * Modifiers receive the seed list through setCandidates before it is filled. For each context
   * cell, a buffer node stands for the cell itself. Each neighbour cell that is not excluded gets
   * a seed whose parent is that buffer, whose path label is the side by which it is entered, and
   * whose interval is the shared border.
   */
  private ChainList buildNeighbors(RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    ChainList list = new ChainList();

    ElementCursor cursor = this.getPathModifiers().cursor();

    while (cursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) cursor.current();

      modifier.setCandidates(list);
      cursor.next();
      if (interrupt != 0) break;
    }

    int cellCount = context.getCellCount();

    for (int j = 0; j < cellCount; j++) {
      GridCell cell = context.getCell(j);
      SearchNode bufferNode = new SearchNode(cell);

      Iterator neighbors =
          this.pathContext.getContext().getGridGraph().getNeighbors(cell).iterator();

      while (neighbors.hasNext()) {
        GridCell neighborCell = (GridCell) neighbors.next();

        if (context.isExcluded(neighborCell)) {
          continue;
        }
        SearchNode searchnode = new SearchNode(neighborCell);
        searchnode.setParent(bufferNode);
        searchnode.setPathLabels(classifyEntry(bufferNode, neighborCell));
        searchnode.setInterval(borderBetween(cell, neighborCell));
        list.add(searchnode);
        if (interrupt != 0) return list;
      }
    }

    return list;
  }

  /**
   * Returns the border intervals through which the path may enter nextCell. These are the
   * adapters' intervals, the overlaps between intervals from different adapters, and the full
   * border. When the move keeps the side by which current was entered, the intervals are then
   * split around current's own crossing interval.
   */
  private List computeCandidates(SearchNode current, GridCell nextCell, LabelSide edgeLabelSide,
      RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    List menu = new ArrayList();

    Box2 border = borderBetween(current.getCell(), nextCell);

    if (border == null) {
      throw new IllegalArgumentException(
          "neighborCell has no common border with the PartitionCell of currentEntrance");
    }

    ChainList sliceSizes = this.getBorderAdapters();

    candidates:
    {
      // slices records how many intervals each adapter appended, so overlaps are formed only
      // between intervals from different adapters. If adapter A adds 2 and adapter B adds 1,
      // slices is {2,1} and the pairs (0,2) and (1,2) are tested.
      if (!sliceSizes.isEmpty()) {
        int[] slices = new int[sliceSizes.size()];
        int nslice = 0;
        Handle h = sliceSizes.first();

        while (h != null) {
          PenaltyVisitor adapter = (PenaltyVisitor) h.getValue();
          int lst0Size = menu.size();

          adapter.visitPath(current, nextCell, border, menu, context);
          slices[nslice++] = menu.size() - lst0Size;
          h = h.getNext();
          if (interrupt != 0) break candidates;
        }

        int lstSize = menu.size();

        // add the overlaps of intervals supplied by different adapters
        if (lstSize > 1) {
          int lstIdx1 = 0;
          for (int si1 = 0; si1 < slices.length; si1++) {
            int nextLstIdx1 = lstIdx1 + slices[si1];

            if (interrupt != 0) break candidates;
            for (int lIdx1 = lstIdx1; lIdx1 < nextLstIdx1; lIdx1++) {
              Box2 lst1Interval = (Box2) menu.get(lIdx1);

              // lstSize was fixed before the loop, so overlaps appended here are never intersected
              // again.
              for (int lIdx2 = nextLstIdx1; lIdx2 < lstSize; lIdx2++) {
                Box2 lst2Interval = (Box2) menu.get(lIdx2);

                // Nested pairs are skipped because their intersection would just repeat the
                // smaller interval.
                if ((!lst1Interval.covers(lst2Interval)) && (!lst2Interval.covers(lst1Interval))) {
                  Box2 ov = Box2.intersect(lst1Interval, lst2Interval);

                  if (ov != null)
                    menu.add(ov);
                }
                if (interrupt != 0) break;
              }
            }

            lstIdx1 = nextLstIdx1;
          }
        }
      }

      // The full border is appended last, which guarantees at least one candidate.
      menu.add(border);
    }

    // This branch applies only when the next move enters on the same side as current was entered,
    // and current has a crossing interval.
    if ((edgeLabelSide == current.getPathLabels()) &&
        (current.getInterval() != null)) {
      double line = border.getCoord();
      boolean isHorizontal = border.isHorizontal();
      Interval labelSpan = current.getInterval().getRange();

      Interval grlabelSpan = new Interval(labelSpan.getMin() - 0.1,
          labelSpan.getMax() + 0.1);

      HashSet ivs = new HashSet();
      List newPoints = new ArrayList();

      for (Box2 bf : (List<Box2>) menu) {
        Interval interval = bf.getRange();

        // Intervals clear of the span widened by 0.1, or strictly overlapping the span, are kept
        // whole. The others are cut into a part left of the widened span, a part right of it, and
        // their overlap with the span itself.
        if ((grlabelSpan.distanceToRange(interval) > 0.0) || (interval.overlapsStrictly(labelSpan))) {
          // ivs drops any piece whose Interval is already present, so equal ranges from different
          // candidates appear once.
          if (!ivs.add(interval)) {
            continue;
          }
          if (interrupt != 0) return newPoints;
          newPoints.add(bf);
          continue;
        }

        if (interval.getMin() < grlabelSpan.getMin()) {
          Interval left = new Interval(interval
              .getMin(), grlabelSpan
              .getMin());

          if (ivs.add(left)) {
            newPoints.add(new Box2(left, line, isHorizontal));
          }
        }
        if (interval.getMax() > grlabelSpan.getMax()) {
          Interval right = new Interval(grlabelSpan
              .getMax(), interval
              .getMax());

          if (ivs.add(right)) {
            newPoints.add(new Box2(right, line, isHorizontal));
          }
        }
        Interval lv = Interval.intersection(labelSpan, interval);

        if ((lv == null) || (!ivs.add(lv))) {
          continue;
        }
        newPoints.add(new Box2(lv, line, isHorizontal));
        if (interrupt != 0) break;
      }

      return newPoints;
    }

    return menu;
  }

  private void appendCandidates(SearchNode currentEntrance, GridCell nextCell, List within,
      List append, RoutingContext context, Box2 border, int[] counter, int position) {
  }

  /**
   * True only when every modifier accepts the node, and true when none are registered; it stops at
   * the first refusal.
   */
  private boolean acceptsLabel(SearchNode current) {
    int interrupt = PenaltyCalculator.interruptFlag;

    ElementCursor cursor = this.getPathModifiers().cursor();

    while (cursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) cursor.current();

      boolean result = modifier.isApplicable(current);

      if (interrupt != 0) return result;
      if (!result) {
        return false;
      }
      cursor.next();
    }

    return true;
  }

  /**
   * Turns each distinct candidate interval into a label in nextCell. Intervals already held by a
   * label cheaper than current are dropped, and modifier penalties are priced against the best
   * existing label. A label is created or updated only if it is cheaper, and costlier queued
   * labels it covers are then pruned.
   */
  protected void expand(SearchNode current, GridCell nextCell, RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    this.visitedCount += 1;
    this.expansionCount += 1;

    LabelSide edgeLabelSide = classifyEntry(current, nextCell);
    List candidates = this.computeCandidates(current, nextCell, edgeLabelSide, context);
    SearchNode[] eqMatches = new SearchNode[candidates
        .size()];
    HashSet intervals = new HashSet(candidates.size());
    ChainList newIntervals = new ChainList();
    int index = 0;

    for (Box2 interval : (List<Box2>) candidates) {
      // Candidates with an equal range are handled once; only the first is kept.
      if (!intervals.add(interval.getRange())) {
        continue;
      }
      SearchNode v = this.bestLabel(current, nextCell, interval);

      // An existing label in nextCell that already costs less than current cannot be beaten by
      // extending current, so that interval is not considered.
      if ((v != null) && (v.getCost() < current.getCost())) {
        continue;
      }

      // eqMatches and newIntervals stay index-aligned, and boxes, routingInfos and costs inherit
      // that alignment.
      eqMatches[(index++)] = v;
      newIntervals.add(interval);
      if (interrupt != 0) break;
    }

    Edge edge = context.getEdge();
    GridCell rcCurrent = current.getCell();
    // Seed nodes have no routing info, so their index is taken as 0.
    int ncid = current.getNodeInfo() != null ? current.getNodeInfo().getIndex() : 0;

    Box2[] boxes = new Box2[newIntervals.size()];
    EdgeRoutingInfo[] routingInfos = new EdgeRoutingInfo[newIntervals
        .size()];
    double[] costs = new double[newIntervals
        .size()];

    index = 0;

    Iterator boxIterator = newIntervals.iterator();

    fill:
    {
      while (boxIterator.hasNext()) {
        Box2 odge = (Box2) boxIterator.next();

        boxes[index] = odge;
        routingInfos[index] = new EdgeRoutingInfo(edge, rcCurrent, current
            .getInterval(), odge, current
            .getPathLabels(), edgeLabelSide, ncid);

        SearchNode labelNode = eqMatches[index];
        if (interrupt != 0)
          break fill;

        // The pre-cost is the margin by which a new label could still beat the existing one. An
        // existing label costing 12 against current's 7 gives 5, and MAX_VALUE marks an interval
        // with no rival.
        costs[index] = (labelNode != null ? labelNode.getCost() - current
            .getCost() : Double.MAX_VALUE);
        index++;
      }

      costs = this.distributeCosts(current, nextCell, boxes, routingInfos, context, costs);
    }

    for (int idx = 0; idx < boxes.length; idx++) {
      Box2 box2 = boxes[idx];
      double leadCost = current.getCost() + costs[idx];
      SearchNode tsnOld = eqMatches[idx];

      update:
      {
        SearchNode tsn;

        create:
        {
          if (tsnOld != null) {
            // Skipped when not strictly cheaper; for example, current 7 plus an edge cost of 6
            // gives 13, which does not beat an existing 12.
            if (leadCost >= tsnOld.getCost()) {
              break update;
            }
            // When the intervals merge, the existing node is updated in place, keeping its
            // identity in the queue and the index, and its attachment is cleared.
            if (tsnOld.getInterval().mergeable(box2)) {
              tsn = tsnOld;
              tsn.setAttachment(null);
              if (interrupt == 0) break create;
            }
            tsn = new SearchNode(nextCell);
            if (interrupt == 0) break create;
          }
          tsn = new SearchNode(nextCell);
        }

        tsn.setParent(current);
        tsn.setInterval(box2);
        tsn.setCost(leadCost);
        tsn.setNodeInfo(routingInfos[idx]);

        push:
        {
          // A node still in the queue only gets its priority lowered; other nodes are enqueued,
          // given the entry side and indexed.
          if (tsn.isFlagA()) {
            double est = this.priorityCost(tsn, context);
            tsn.setOffset(est);

            this.openList.requeue(tsn, leadCost + est);

            this.fireExpansionHooks(tsn, context, (byte) 2);

            if (interrupt == 0) break push;
          }

          tsn.setFlagA(true);
          tsn.setPathLabels(edgeLabelSide);
          double est = this.priorityCost(tsn, context);
          tsn.setOffset(est);

          this.openList.enqueue(tsn, leadCost + est);
          // The label is indexed under current's cell and keyed by nextCell, which is where
          // findIndexedLabels and bestLabel look for rivals.
          this.indexLabel(tsn, current);

          this.fireExpansionHooks(tsn, context, (byte) 1);
        }

        // remove queued labels with higher costs within the target interval
        List es = this.findIndexedLabels(current, nextCell, box2);

        if (es != null) {
          for (SearchNode f : (List<SearchNode>) es) {
            if (f != tsn) {
              boolean queued = this.openList.isQueued(f);
              if (interrupt != 0) break;

              if (queued && (f.getCost() > leadCost)) {
                this.openList.remove(f);

                f.setFlagA(false);
              }
            }
          }
        }
      }

      if (interrupt != 0) break;
    }

    if (ChainList.armed) {
      interrupt++;
      PenaltyCalculator.interruptFlag = interrupt;
    }
  }

  /**
   * Two-level index stored on cells: the data map of the parent's cell maps each entered cell to
   * the labels created into it. A cell is registered in touchedCells the first time it gets a map.
   */
  private void indexLabel(SearchNode tsn, SearchNode current) {
    GridCell tcell = current.getCell();
    HashMap indexed = tcell.getData();

    if (indexed == null) {
      indexed = new HashMap();
      this.touchedCells.add(tcell);
      tcell.setData(indexed);
    }
    GridCell ncell = tsn.getCell();
    List nodes = (List) indexed.get(ncell);

    if (nodes == null) {
      nodes = new ArrayList();
      indexed.put(ncell, nodes);
    }

    nodes.add(tsn);
  }

  /**
   * Returns the labels from current's cell into entrance whose interval covers the given one. It
   * returns null when nothing is indexed for that pair, and a possibly empty list otherwise.
   * Labels from any node in the same cell are included.
   */
  private List findIndexedLabels(SearchNode current, GridCell entrance, Box2 interval) {
    int interrupt = PenaltyCalculator.interruptFlag;
    HashMap indexed = current.getCell().getData();

    if (indexed == null) return null;

    List nodes = (List) indexed.get(entrance);

    if (nodes == null) return null;
    List matches = new ArrayList();

    for (SearchNode v : (List<SearchNode>) nodes) {
      if (!v.getInterval().covers(interval)) {
        continue;
      }
      if (interrupt != 0) return matches;

      matches.add(v);
      if (interrupt != 0) break;
    }

    return matches;
  }

  /**
   * Picks the cheapest covering label; on equal costs the first one found is kept.
   */
  private SearchNode bestLabel(SearchNode current, GridCell entrance, Box2 interval) {
    int interrupt = PenaltyCalculator.interruptFlag;
    List matches = this.findIndexedLabels(current, entrance, interval);

    if (matches == null) return null;
    SearchNode best = null;

    for (SearchNode sn : (List<SearchNode>) matches) {
      if (interrupt != 0)
        return best;
      boolean better = (best == null) || (best.getCost() > sn.getCost());
      if (!better)
        continue;
      best = sn;
    }

    return best;
  }

  /**
   * Each modifier in turn prices every interval, given the margins still left, and the returned
   * costs are the sums of these penalties. If margin 5 meets a penalty of 3 and then 4, it falls
   * to 2 and is clamped at 0. When every margin is zero and none is MAX_VALUE, no candidate can
   * beat its rival, so the remaining modifiers are skipped.
   */
  protected double[] distributeCosts(SearchNode current, GridCell nextCell, Box2[] intervals,
      EdgeRoutingInfo[] routingInfos, RoutingContext context, double[] preCosts) {
    int interrupt = PenaltyCalculator.interruptFlag;
    double[] ncosts = new double[intervals.length];
    double[] preMinCosts = new double[preCosts.length];

    System.arraycopy(preCosts, 0, preMinCosts, 0, preCosts.length);

    ElementCursor cursor = this.getPathModifiers().cursor();

    while (cursor.valid()) {
      PenaltyCalculator modifier = (PenaltyCalculator) cursor.current();
      double[] dcts = modifier.edgePenalties(current, nextCell, intervals, routingInfos,
          preMinCosts);

      if (interrupt != 0) return dcts;
      // stop as soon as all known costs are used up
      boolean stop = true;
      for (int i = 0; i < dcts.length; i++) {
        ncosts[i] += dcts[i];

        if (preMinCosts[i] == Double.MAX_VALUE) {
          stop = false;
        }
        else
        {
          preMinCosts[i] -= dcts[i];

          if (preMinCosts[i] <= 0.0)
            preMinCosts[i] = 0.0;
          else {
            stop = false;
          }
        }
      }

      if (stop) {
        return ncosts;
      }
      cursor.next();
    }

    return ncosts;
  }

  /**
   * Heuristic estimate used as the queue offset: the sum of each modifier's heuristic penalty, or
   * 0 with none.
   */
  protected double priorityCost(SearchNode node, RoutingContext context) {
    int interrupt = PenaltyCalculator.interruptFlag;
    double sum = 0.0D;
    PenaltyCalculator mc = null;

    ElementCursor cursor = this.getPathModifiers().cursor();
    while (cursor.valid()) {
      mc = (PenaltyCalculator) cursor.current();
      sum += mc.heuristicPenalty(node);
      cursor.next();
      if (interrupt != 0) break;
    }

    return sum;
  }

  /**
   * Intersection rectangle of the two cells; for touching cells it is a segment. Cells
   * [0,10]x[0,5] and [10,20]x[0,5] give the vertical segment x=10, y 0..5.
   */
  static Box2 borderBetween(GridCell first, GridCell second) {
    double minX = Math.max(second.getMinX(), first.getMinX());
    double maxX = Math.min(second.getMaxX(), first.getMaxX());
    double minY = Math.max(second.getMinY(), first.getMinY());
    double maxY = Math.min(second.getMaxY(), first.getMaxY());
    return new Box2(minX, minY, maxX, maxY);
  }

  /**
   * Current [0,10]x[0,5] and next [0,10]x[5,8] overlap over a width of 10, and minY 5 equals
   * next's minY, so the result is SOUTH. Next [10,20]x[0,5] has a zero-width overlap with minX 10
   * equal to next's minX, so the result is EAST.
   */
  static LabelSide classifyEntry(SearchNode node, GridCell nextCell) {
    GridCell cell = node.getCell();
    double minX = Math.max(cell.getMinX(), nextCell.getMinX());
    double maxX = Math.min(cell.getMaxX(), nextCell.getMaxX());
    double minY = Math.max(cell.getMinY(), nextCell.getMinY());
    // cells sharing a horizontal border are entered from above or below
    if (Math.abs(minX - maxX) > EPSILON) {
      if (Math.abs(minY - nextCell.getMinY()) < EPSILON) {
        return LabelSide.SOUTH;
      }
      return LabelSide.NORTH;
    }
    if (Math.abs(minX - nextCell.getMinX()) < EPSILON) {
      return LabelSide.EAST;
    }
    return LabelSide.WEST;
  }

  /**
   * Walks parent links from the target back to the seed's buffer node, prepending each step so the
   * path runs from start to target. The target's cost becomes the bucket cost, and a null node
   * gives null.
   */
  static LaneBucket buildResult(SearchNode node, Edge edge) {
    int interrupt = PenaltyCalculator.interruptFlag;
    if (node == null) {
      return null;
    }
    ChainList path = new ChainList();
    SearchNode step = node;
    while (step != null) {
      path.addFirst(step);
      step = step.getParent();
      if (interrupt != 0) break;
    }
    return new LaneBucket(edge, path, node.getCost());
  }

  List getLabels() {
    return null;
  }

  List getResults() {
    return null;
  }

  /**
   * tick counts calls and asks the subclass whether the search should stop at this count.
   */
  static abstract class CountingGate {
    private long count = 0;

    public boolean tick() {
      this.count += 1;
      return this.accept(this.count);
    }

    protected abstract boolean accept(long count);

    public long getCount() {
      return this.count;
    }
  }

  /**
   * Never stops a search, so attempts end only by reaching a target or emptying the queue.
   */
  static class UnlimitedGate extends PolylineSearch.CountingGate {
    protected boolean accept(long value) {
      return false;
    }
  }

  static class StepGate extends PolylineSearch.CountingGate {
    private final long step;
    private long nextThreshold;
    private int hits;

    StepGate(long step) {
      this.hits = 0;
      this.step = (1L * step);
      this.nextThreshold = this.step;
    }

    protected boolean accept(long value) {
      if (value == this.nextThreshold) {
        ++this.hits;
        this.nextThreshold += this.step * this.hits;
        return true;
      }
      return false;
    }
  }

  /**
   * Reads the clock only when the tick count reaches nextCheck, then resizes the period so the
   * next check lands about half the remaining time later. It answers true once the deadline has
   * passed.
   */
  static class AdaptiveGate extends PolylineSearch.CountingGate {
    private int minPeriod;
    private long period;
    private long nextCheck;
    private long lastTime;
    private long startTime;
    private long deadline;
    private final long totalSpan;
    private long lastValue;

    public long elapsed() {
      return System.currentTimeMillis() - this.startTime;
    }

    AdaptiveGate(long startTime, long deadline) {
      // The first clock check happens at tick 50. minPeriod is the floor in milliseconds for the
      // target interval as the deadline nears.
      this.minPeriod = 10;
      this.period = 50L;
      this.nextCheck = this.period;

      this.startTime = startTime;
      this.lastTime = startTime;
      this.deadline = deadline;
      this.totalSpan = (deadline - startTime);
    }

    protected boolean accept(long value) {
      if (value == this.nextCheck) {
        this.lastValue = value;
        long now = System.currentTimeMillis();
        long elapsed = now - this.lastTime;

        long availableTime = (this.deadline - now) / 2L;
        // With 400 ms to the deadline the target is 200 ms; with under 20 ms left it stays at 10.
        long targetPeriod = Math.max(this.minPeriod, availableTime);
        if (elapsed == 0L) {
          this.period *= targetPeriod;
          if (PenaltyCalculator.interruptFlag != 0) {
            this.period = Math.max(1L, (long) ((double) targetPeriod / elapsed * this.period));
          }
        } else {
          // Scales the period by target time over measured time: 20 ms for 50 ticks against a 200
          // ms target gives a period of 500, so the next check is at tick 550.
          this.period = Math.max(1L, (long) ((double) targetPeriod / elapsed * this.period));
        }
        this.nextCheck = (value + this.period);
        this.lastTime = now;

        if (now >= this.deadline) {
          // The deadline moves forward one full span, so a relaxed retry of the same edge, which
          // reuses this gate and its count, gets another span of time.
          this.deadline = (now + this.totalSpan);
          return true;
        }
        return false;
      }
      return false;
    }
  }
}
