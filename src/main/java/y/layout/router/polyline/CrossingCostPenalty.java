/*
 * Charges the edge crossing weight times the change in crossings caused by placing the edge's
 * segment in a candidate interval. When the weight is positive, initialize registers the stage as
 * an expansion hook, and beginLayout and beforeRouting remove it. edgePenalty either counts
 * crossings directly or, for a segment that can still shift, moves that segment and its shiftable
 * predecessors onto the new interval and sums new minus old crossings. countCrossings stores the
 * overlaps it finds in info.items, assignSide copies them into a search node's rect, and
 * findCrossingPair later looks them up there.
 */
package y.layout.router.polyline;

import java.util.HashSet;
import java.util.Iterator;

import y.graph.ChainList;
import y.graph.Edge;
import y.graph.ElementCursor;

/**
 * Calculates edge crossing penalties for the poly-line routing algorithm.
 */
class CrossingCostPenalty extends PenaltyCalculator implements PortSide {
  private int crossingWeight;

  protected void initialize(RoutingContext level) {
    super.initialize(level);
    crossingWeight = level.getConfig().getPenaltyConfig().getEdgeCrossingWeight();
    if(hasCrossings()) {
      level.getSearch().addExpansionHook(this);
    }
  }


  protected void beginLayout(RoutingContext level) {
    super.beginLayout(level);
    if(hasCrossings()) {
      getLayoutInfo().getSearch().removeExpansionHook(this);
    }
  }

  protected void beforeRouting(RoutingContext level) {
    super.beforeRouting(level);
    if(hasCrossings()) {
      getLayoutInfo().getSearch().removeExpansionHook(this);
    }
  }

  private boolean hasCrossings() {
     return crossingWeight>0;
  }

  double[] edgePenalties(SearchNode searchNode,
                         GridCell targetSide,
                         Box2[] boxes,
                         EdgeRoutingInfo[] groups,
                         double[] penalties) {
    if(!hasCrossings()) {
      logPenalty("crossing cost",0,false);
      return new double[boxes.length];
    }
    return super.edgePenalties(searchNode, targetSide, boxes, groups, penalties);
  }

  /**
   * Determines the penalty for an edge that is placed in a given path interval.
   *
   * @param searchNode the node
   * @param targetSide the side
   * @param b the box
   * @param groups the routing info of the current segment, may be null
   * @param penalty not used
   * @return the edge crossing penalty
   */
  protected double edgePenalty(SearchNode searchNode,
                               GridCell targetSide,
                               Box2 b,
                               EdgeRoutingInfo groups,
                               double penalty) {
    int cost = 0;
    // A segment counts as shiftable when its state is 0 and its source range equals its target
    // range.
    if(groups != null
        && groups.getState() == 0
        && !groups.getSourceRange().differsFrom(groups.getTargetRange())) {
      // target is the source range moved onto the candidate interval b at the same border
      // position.
      Box2 source = groups.getSourceRange();
      Interval i1 = source.getInterval();
      Interval i2 = b.getInterval();
      Box2 target =
          new Box2(i2, source.getPosition(), source.isVertical());

      // The first pair has no old info, so only its new crossings are added.
      EdgeRoutingInfo oldInfo = null;
      EdgeRoutingInfo newInfo = new EdgeRoutingInfo(groups.getEdge(),
              groups.getGraph(),
              target,
              groups.getTargetRange(),
              groups.getSourceCell(),
              groups.getTargetCell(),
              groups.getLevel());
      ChainList infos = new ChainList();
      infos.add(new CrossingPair(searchNode, oldInfo, newInfo));

      // walk up the path as long as the preceding segments are moved along with this one
      EdgeRoutingInfo currentInfo = searchNode.getNodeInfo();
      SearchNode current = searchNode.getParent();
      while (current != null && currentInfo != null) {
        Box2 oldSource = source;
        Box2 oldTarget = target;
        // A predecessor shifts along only if it has state 0 and its source range matches the
        // previous source.
        boolean move = currentInfo.getState() == 0
            && !currentInfo.getSourceRange().differsFrom(oldSource);
        if (move) {
          source =
              new Box2(i1,
                  currentInfo.getSourceRange().getPosition(),
                  currentInfo.getSourceRange().isVertical());
          target =
              new Box2(i2,
                  currentInfo.getSourceRange().getPosition(),
                  currentInfo.getSourceRange().isVertical());
          if (interruptFlag != 0) {
            source = currentInfo.getSourceRange();
            target = currentInfo.getSourceRange();
          }
        }
        else {
          // A predecessor that stays put keeps its own range. Its pair is still added, because its
          // target end now meets the moved successor, and then the walk stops.
          source = currentInfo.getSourceRange();
          target = currentInfo.getSourceRange();
        }

        oldInfo = new EdgeRoutingInfo(currentInfo.getEdge(),
            currentInfo.getGraph(),
            source,
            oldSource,
            currentInfo.getSourceCell(),
            currentInfo.getTargetCell(),
            currentInfo.getLevel());
        newInfo = new EdgeRoutingInfo(oldInfo.getEdge(),
            oldInfo.getGraph(),
            target,
            oldTarget,
            oldInfo.getSourceCell(),
            oldInfo.getTargetCell(),
            oldInfo.getLevel());
        // Pairs are prepended, so the iteration below runs from the earliest path step to the
        // current one.
        infos.addFirst(new CrossingPair(current,oldInfo,newInfo));
        if(!move) {
          break;
        }
        currentInfo = current.getNodeInfo();
        current = current.getParent();
        if (interruptFlag != 0) {
          break;
        }
      }
      // Each pair contributes its new crossings minus its old ones. Example: one moved predecessor
      // going from 2 crossings to 1, plus the current segment with 1 new crossing, gives -2 + 1 +
      // 1 = 0. The total can be negative.
      for (Iterator j = infos.iterator(); j.hasNext();) {
        CrossingPair ri = (CrossingPair) j.next();
        if(ri.oldInfo != null) {
          int min = countCrossings(ri.node, ri.oldInfo);
          cost -= min;
        }

        int min = countCrossings(ri.node, ri.newInfo);
        cost += min;
        if (interruptFlag != 0) {
          // When interrupted, the delta sum is discarded and the plain crossing count of the
          // segment is used instead.
          cost = countCrossings(searchNode, groups);
          break;
        }
      }
     }
    else {
      cost = countCrossings(searchNode, groups);
    }

    // The penalty argument is overwritten here, so its incoming value never matters.
    penalty = cost * crossingWeight;
    reportPenalty("crossing cost", penalty, false);
    return penalty;
  }


  /**
   * Local helper method to count edge crossings.
   */
  private int countCrossings(SearchNode node, EdgeRoutingInfo info) {
    int count = 0;
    // Each routing info already stored in the cell's side set contributes the cost computed
    // against info. Infos with an equal EndpointPair are counted only once, while infos without a
    // pair always count.
    ChainList sweeps = node.getCell().getSideSet().getIntervals();
    if(sweeps!=null && !sweeps.isEmpty()) {
      final ChainList altSweeps = new ChainList();
      final HashSet pairList = new HashSet();
      for(ElementCursor c = sweeps.cursor(); c.ok(); c.next()) {
        final EdgeRoutingInfo ri = (EdgeRoutingInfo) c.current();

        PortAssignment.OverlapSegment rect = findCrossingPair(node, getLayoutInfo().getEdge(), ri.getEdge());
        PortAssignment.SideCost s =
            ri.getInfo().computePenalty(
                info,
                rect);

        final EndpointPair pair = ri.getPair();
        // If interrupted, the count gathered so far is returned without storing overlaps.
        if(interruptFlag != 0)
          return count;
        if(pair == null || pairList.add(pair)) {
          count += s.getCost();
        }

        if(s.hasOverlap()) {
          altSweeps.add(s.getOverlap());
        }
        if(interruptFlag != 0)
          break;
      }
      // If no overlaps are found, info.items keeps its previous value.
      if(altSweeps.size()>0) {
        info.items = altSweeps;
      }
    }
    return count;
  }

  /**
   * Returns the first overlap in n.rect that runs from e1 to e2. It returns null when rect is
   * null, empty, or has no match.
   */
  private PortAssignment.OverlapSegment findCrossingPair(SearchNode n, Edge e1, Edge e2) {
    ChainList l = n.rect;
    if(l!=null && !l.isEmpty()) {
      for(ElementCursor c = l.cursor(); c.ok(); c.next()) {
        PortAssignment.OverlapSegment sc = (PortAssignment.OverlapSegment) c.current();
        if(sc.getFrom() == e1 && sc.getTo() == e2) {
          return sc;
        }
        if(interruptFlag != 0)
          break;
      }
    }
    return null;
  }

  public void assignSide(SearchNode search, RoutingContext layer, byte previousSide) {
    // The previous step's overlaps are handed on only for a non-root node with routing info and a
    // nonzero previous side.
    if(previousSide!=0 && search.getParent()!=null && search.getNodeInfo()!=null) {
      search.rect = search.getNodeInfo().items;
    }
  }

  /**
   * Holds data about the crossing state of a certain edge in a given path.
   */
  private static class CrossingPair {
    /**
     * node is the path step for this pair; oldInfo is null only for the current segment.
     */
    private SearchNode node;
    private EdgeRoutingInfo oldInfo;
    private EdgeRoutingInfo newInfo;

    private CrossingPair(SearchNode node,
        EdgeRoutingInfo oldInfo, EdgeRoutingInfo newInfo) {
      this.node = node;
      this.newInfo = newInfo;
      this.oldInfo = oldInfo;
    }
  }
}
