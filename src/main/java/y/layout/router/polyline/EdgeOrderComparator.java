/*
 * Computes a relative order for routed segments (MultiSegmentEdge) and answers compare() from it.
 * The constructor walks every non-fixed Chain in the list and scores each pair of its segments
 * from span overlap, neighbour sides, range centres and priority. Each pair's score goes one of
 * two ways: into pairCosts, together with a reordering of that chain's segment list, or into an
 * OrderMatrix that covers both sides of every edge. buildOrderMatrix turns the matrix into a
 * directed graph, breaks its cycles with processGraph, ranks it with solveOrder and stores the
 * ranks in leftCosts and rightCosts. compare first looks up pairCosts for the two chain
 * representatives and otherwise subtracts their stored ranks.
 */
package y.layout.router.polyline;

import app.graph.CycleEdges;
import app.graph.GraphPredicates;
import layout.sequence.LabelSide;
import y.util.queue.HeapNodeQueue;
import y.util.queue.NodeQueue;
import y.base.BooleanMap;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ElementCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.util.GraphFactory;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Comparator over MultiSegmentEdge objects; its answers are fixed once the constructor has run
 * buildConstraints.
 */
class EdgeOrderComparator implements Comparator {
   /**
    * The chains whose segments are ordered; each element is cast to Chain.
    */
   private final ChainList graph;
   /**
    * Supplies, for an edge, the CandidateSegment that gives a segment's left and right neighbours.
    */
   private final ItemCache nodeOrder;
   /**
    * Explicit pair results keyed by the ordered SegmentPair of chain representatives; the value is
    * the cost that compare returns for that exact order.
    */
   private final Map pairCosts;
   /**
    * Source of the edge-info graph whose node counts size the OrderMatrix and the rank arrays.
    */
   private final RoutingContext2 edgeCosts;

   /**
    * Negated ranks for the first half of the order matrix, indexed by edge index; filled by
    * buildOrderMatrix.
    */
   private int[] leftCosts;
   private int[] rightCosts;

   public EdgeOrderComparator(ChainList chainList, ItemCache nodeOrder, RoutingContext2 edgeCosts) {
      this.graph = chainList;
      this.nodeOrder = nodeOrder;
      this.edgeCosts = edgeCosts;
      pairCosts = new HashMap();
      // Must run here, because compare reads pairCosts and the two rank arrays that this call
      // fills.
      buildConstraints();
   }

   public int compare(Object o1, Object o2) {
      MultiSegmentEdge edge1 = (MultiSegmentEdge)o1;
      MultiSegmentEdge edge2 = (MultiSegmentEdge)o2;
      // Segments in a chain are compared through the chain's representative, so every segment of
      // one chain gets the same answer.
      MultiSegmentEdge rep1 = edge1.getChain() != null ? edge1.getChain().getRepresentative() : edge1;
      MultiSegmentEdge rep2 = edge2.getChain() != null ? edge2.getChain().getRepresentative() : edge2;
      SegmentPair sp1 = new SegmentPair(rep1, rep2);
      if(pairCosts.containsKey(sp1)) {
         return ((Integer)pairCosts.get(sp1)).intValue();
      }
      // SegmentPair is ordered, so the reversed key is checked as well and its cost negated, e.g.
      // a stored (b,a)=-5 makes compare(a,b) return 5.
      SegmentPair sp0 = new SegmentPair(rep2, rep1);
      if(pairCosts.containsKey(sp0)) {
         return -((Integer)pairCosts.get(sp0)).intValue();
      }
      // True selects leftCosts: LEFT for a horizontal segment, RIGHT for a vertical one.
      boolean side1 = edge1.isHorizontal() ?
                      LabelSide.LEFT == edge1.getSide() :
                      LabelSide.RIGHT == edge1.getSide();
      boolean side2 = edge2.isHorizontal() ?
                      LabelSide.LEFT == edge2.getSide() :
                      LabelSide.RIGHT == edge2.getSide();
      // All four branches reduce to rank(edge1) minus rank(edge2), each taken from leftCosts or
      // rightCosts by its side flag; e.g. leftCosts[3]=-2 and rightCosts[5]=-7 give -2-(-7)=5, so
      // edge1 sorts after edge2.
      return (side1) ?
                     (side2) ?
                             leftCosts[edge1.getEdge().getIndex()] - ((side2) ? leftCosts[edge2.getEdge().getIndex()] : rightCosts[edge2.getEdge().getIndex()]) :
                             leftCosts[edge1.getEdge().getIndex()] - ((side2) ? leftCosts[edge2.getEdge().getIndex()] : rightCosts[edge2.getEdge().getIndex()])
                   :
                     (side2) ?
                             rightCosts[edge1.getEdge().getIndex()] - ((side2) ? leftCosts[edge2.getEdge().getIndex()] : rightCosts[edge2.getEdge().getIndex()]) :
                             rightCosts[edge1.getEdge().getIndex()] - ((side2) ? leftCosts[edge2.getEdge().getIndex()] : rightCosts[edge2.getEdge().getIndex()]);
   }

   private void buildConstraints() {
      // The interrupted value is read once; when it is non-zero, the loop below stops early.
      int interrupted = RouterFlags.interrupted;
      final Graph ordering = edgeCosts.getEdgeInfo();
      // One matrix is shared by all chains, so costs from different chains add up in the same
      // cells before the single solve at the end.
      final OrderMatrix matrix = new OrderMatrix(ordering);

      ElementCursor currentPos = graph.cursor();
      while (currentPos.valid()) {
         Chain chain = (Chain)currentPos.current();
         if (interrupted != 0) return;
         if(!chain.isFixed()) {
            addNodeConstraints(chain, matrix);
         }
         currentPos.next();
         if (interrupted != 0) break;
      }
      // Runs even after an early stop, so leftCosts and rightCosts are always allocated before
      // compare can be called.
      buildOrderMatrix(matrix);
   }

   /**
    * Scores every unordered pair (i<j) of one chain's segments. Each non-zero cost is sent to
    * pairCosts, to the matrix, or to both, depending on how the two segments group by edge. Pairs
    * that land in pairCosts then reorder the chain's segment list.
    */
   private void addNodeConstraints(Chain chain, OrderMatrix matrix) {
      int interrupted = RouterFlags.interrupted;
      // segs, positions and equalityGroups are parallel arrays in the order of
      // chain.getSegments().
      final MultiSegmentEdge[] segs = new MultiSegmentEdge[chain.getSegments().size()];
      final EdgeCost[] positions = new EdgeCost[segs.length];
      // Segments of the same Edge share one EdgeGroup, whose type tells whether they lie on one
      // side or on both.
      final EdgeGroup[] equalityGroups = groupByNode(chain);
      int idx = 0;
      for (Iterator it = chain.getSegments().iterator(); it.hasNext();) {
         MultiSegmentEdge e = (MultiSegmentEdge)it.next();
         segs[idx] = e;
         positions[idx] = createCost(e);
         idx++;
         if (interrupted != 0) break;
      }
      // Collects ordered SegmentPairs (earlier, later) that reorderEdges will turn into a
      // precedence graph.
      final ChainList equalityConstraints = new ChainList();

      outer:
      for (int i = 0; i < segs.length; i++) {
         MultiSegmentEdge segment1 = segs[i];
         EdgeCost pos1 = positions[i];
         Edge e1 = segment1.getEdge();
         Interval rg1 = segment1.getSpan();
         EdgeGroup gr1 = equalityGroups[i];
         if (interrupted != 0) break outer;

         for (int j = i + 1; j < segs.length; j++) {
            MultiSegmentEdge segment2 = segs[j];
            int cost = 0;

            // don't order edges of the same chain
            if (segment1.getChain() == null || segment1.getChain() != segment2.getChain()) {
               EdgeCost pos2 = positions[j];
               Edge e2 = segment2.getEdge();
               Interval rg2 = segment2.getSpan();
               EdgeGroup gr2 = equalityGroups[j];

               boolean cost_set = false;

               costs:
               {
                  // the spans of both segments do not overlap
                  if (rg1.getMax() <= rg2.getMin() || rg1.getMin() >= rg2.getMax()) {
                     boolean left_overlap = rg1.getMin() < rg2.getMax(), right_overlap = rg2.getMin() < rg1.getMax();
                     if (left_overlap) {
                        cost = -5;
                        cost_set = true;
                        if (interrupted == 0) break costs;
                     }
                     if (right_overlap) {
                        cost = 5;
                        cost_set = true;
                        if (interrupted == 0) break costs;
                     }
                     cost = 0;
                     if (interrupted == 0) break costs;
                  }

                  // For a segment with a long range, the two ranges are the parts of its range on
                  // either side of that long range; see rangeOf and oppositeRangeOf.
                  Interval midRange1 = rangeOf(segment1);
                  Interval bendRange1 = oppositeRangeOf(segment1);
                  Interval midRange2 = rangeOf(segment2);
                  Interval bendRange2 = oppositeRangeOf(segment2);
                  int fromLeft = 0, fromRight = 0;

                  // Each near range adds its segment's neighbour cost. The cost goes to fromLeft
                  // when the range overlaps the other segment's long range, and to fromRight
                  // otherwise. Contributions from segment2 are subtracted, so the sign always
                  // reads from segment1's view.
                  if (isNear(midRange1, segment2)) {
                     if (overlapsLong(midRange1, segment2)) {
                        fromLeft += pos1.getNegativeCost();
                        if (interrupted != 0)
                              fromRight += pos1.getNegativeCost();
                     } else {
                        fromRight += pos1.getNegativeCost();
                     }
                  }
                  if (isNear(bendRange1, segment2)) {
                     if (overlapsLong(bendRange1, segment2)) {
                        fromLeft += pos1.getPositiveCost();
                        if (interrupted != 0)
                              fromRight += pos1.getPositiveCost();
                     } else {
                        fromRight += pos1.getPositiveCost();
                     }
                  }
                  if (isNear(midRange2, segment1)) {
                     if (overlapsLong(midRange2, segment1)) {
                        fromLeft -= pos2.getNegativeCost();
                        if (interrupted != 0)
                              fromRight -= pos2.getNegativeCost();
                     } else {
                        fromRight -= pos2.getNegativeCost();
                     }
                  }
                  if (isNear(bendRange2, segment1)) {
                     if (overlapsLong(bendRange2, segment1)) {
                        fromLeft -= pos2.getPositiveCost();
                        if (interrupted != 0)
                              fromRight -= pos2.getPositiveCost();
                     } else {
                        fromRight -= pos2.getPositiveCost();
                     }
                  }
                  // A fromLeft result marks the cost as set, which makes it eligible for
                  // pairCosts; a fromRight result is only used as the cost.
                  if (fromLeft != 0) {
                     cost += fromLeft;
                     cost_set = true;
                     if (interrupted == 0) break costs;
                  }
                  if (fromRight != 0) {
                     cost += fromRight;
                     if (interrupted == 0) break costs;
                  }
                  // Last resort: the sign of the centre difference, e.g. centres 3 and 5 give -1.
                  // Equal centres fall back to the priority difference.
                  int res = compareRanges(rg1, rg2);
                  if (res != 0) {
                     cost += res;
                     if (interrupted != 0) {
                        cost += segment1.getPriority() - segment2.getPriority();
                     }
                  } else
                     cost += segment1.getPriority() - segment2.getPriority();
               }

               apply:
               if (cost != 0) {
                  // Both segments are alone on their edge: the matrix always gets the cost, and
                  // pairCosts gets it only when it was set.
                  if (gr1.type == EdgeGroup.NONE && gr2.type == EdgeGroup.NONE) {
                     if (cost_set) recordPair(segment1, segment2, cost, equalityConstraints);
                     matrix.addCost(segment1, segment2, cost);
                     if (interrupted == 0) break apply;
                  }

                  // EdgeGroup does not override equals, so this holds only when both segments
                  // belong to the same Edge. Such pairs are recorded and never enter the matrix;
                  // an unset cost on a two-sided group is recorded negated.
                  if (gr1.equals(gr2)) {
                     if (gr1.type == EdgeGroup.SINGLE) {
                        recordPair(segment1, segment2, cost, equalityConstraints);
                        if (interrupted == 0) break apply;
                     }
                     if (cost_set) {
                        recordPair(segment1, segment2, cost, equalityConstraints);
                        if (interrupted == 0) break apply;
                     }
                     cost = -cost;
                     recordPair(segment1, segment2, cost, equalityConstraints);
                     if (interrupted == 0) break apply;
                  }

                  // Two two-sided groups whose representatives share a side go into the matrix;
                  // groups with different sides are recorded as a pair.
                  if (gr1.type == EdgeGroup.DOUBLE && gr2.type == EdgeGroup.DOUBLE) {
                     if (gr1.representative.getSide() == gr2.representative.getSide()) {
                        matrix.addCost(segment1, segment2, cost);
                        if (interrupted == 0) break apply;
                     }
                     recordPair(segment1, segment2, cost, equalityConstraints);
                     if (interrupted == 0) break apply;
                  }

                  if (gr1.type == EdgeGroup.DOUBLE || gr2.type == EdgeGroup.DOUBLE) {
                     // A two-sided group paired with a one-sided group is recorded. Its right
                     // neighbours are also added to the matrix with |cost|, positive unless the
                     // two-sided representative is on the RIGHT or BELOW side.
                     if (gr1.type == EdgeGroup.SINGLE || gr2.type == EdgeGroup.SINGLE) {
                        MultiSegmentEdge repr1, repr2;
                        int edgeCost = 0;
                        recordPair(segment1, segment2, cost, equalityConstraints);
                        repr1 = nodeOrder.getRealizerForNode(e1).getRightNeighbor(gr1.representative);
                        repr2 = nodeOrder.getRealizerForNode(e2).getRightNeighbor(gr2.representative);
                        if (gr1.type == EdgeGroup.DOUBLE) {
                           edgeCost = gr1.representative.getSide() != LabelSide.RIGHT && gr1.representative.getSide() != LabelSide.BELOW ?
                                      Math.abs(cost) : -Math.abs(cost);
                           matrix.addCost(repr1, repr2, edgeCost);
                           if (interrupted == 0) break apply;
                        }

                        edgeCost = gr2.representative.getSide() != LabelSide.RIGHT && gr2.representative.getSide() != LabelSide.BELOW ?
                                   Math.abs(cost) : -Math.abs(cost);
                        matrix.addCost(repr2, repr1, edgeCost);
                        if (interrupted == 0) break apply;
                     }
                     recordPair(segment1, segment2, cost, equalityConstraints);
                     if (interrupted == 0) break apply;
                  }

                  // Remaining group combinations are handled like the NONE/NONE case.
                  if (cost_set)
                     recordPair(segment1, segment2, cost, equalityConstraints);
                  matrix.addCost(segment1, segment2, cost);
               }
            }

            if (interrupted != 0) {
               break;
            }
         }

         if (interrupted != 0) {
            break;
         }
      }

      if (equalityConstraints.size() > 0) {
         // Only chains that produced pair constraints get their segment list rewritten.
         reorderEdges(chain.getSegments(), equalityConstraints);
      }
   }

   /**
    * Strict overlap with the long range widened by 1 on each side, e.g. long range [4,6] is tested
    * as [3,7]. A segment without a long range never overlaps.
    */
   private boolean overlapsLong(Interval mr1, MultiSegmentEdge segment2) {
      if (segment2.getLongRange() == null) {
         return false;
      }
      return mr1.overlapsStrictly(new Interval(segment2.getLongRange().getMin() - 1, segment2.getLongRange().getMax() + 1));
   }

   /**
    * Ranges at distance 1 or less count as near, so adjacent ranges qualify.
    */
   private boolean isNear(Interval mr1, MultiSegmentEdge segment2) {
      return mr1.distanceToRange(segment2.getRange()) <= 1;
   }

   /**
    * Stores the cost under the representatives' ordered pair and adds a precedence edge. A
    * negative cost puts s1 first, a zero or positive cost puts s2 first. Pairs that share a
    * representative are dropped.
    */
   private void recordPair(MultiSegmentEdge s1, MultiSegmentEdge s2, int cost, ChainList equalityConstraints) {
      s1 = s1.getChain() != null ? s1.getChain().getRepresentative() : s1;
      s2 = s2.getChain() != null ? s2.getChain().getRepresentative() : s2;
      if (s1 != s2) {
         pairCosts.put(new SegmentPair(s1, s2), new Integer(cost));
         equalityConstraints.add(cost < 0 ? new SegmentPair(s1, s2) : new SegmentPair(s2, s1));
      }
   }

   /**
    * Rebuilds the list mss. Segments named in the constraints come first, ordered by a topological
    * rank of the precedence graph; all others are then inserted at their original index.
    */
   private void reorderEdges(List mss, ChainList equalityConstraints) {
      int interrupted = RouterFlags.interrupted;
      final Graph orderGraph = new Graph();
      final BooleanMap weight = orderGraph.createEdgeMap();
      final ChainList mSegNodes = new ChainList();
      final ChainList reverseOrder = new ChainList();
      final Set seen = new HashSet(mss.size());
      final NodeMap edge2node = orderGraph.createNodeMap();
      final Map edge2nodeMap = new HashMap();
      for (Iterator it = equalityConstraints.iterator(); it.hasNext();) {
         Object object = it.next();
         SegmentPair sp = (SegmentPair)object;
         MultiSegmentEdge k = sp.first;
         // One graph node per distinct segment, in the order of first appearance; reverseOrder
         // gets the same segments.
         if (seen.add(k)) {
            // k is not yet in the graph
            Node n = orderGraph.createNode();
            mSegNodes.add(n);
            edge2nodeMap.put(k, n);
            edge2node.set(n, k);
            reverseOrder.add(k);
         }
         k = sp.second;
         if (seen.add(k)) {
            Node n = orderGraph.createNode();
            mSegNodes.add(n);
            edge2nodeMap.put(k, n);
            edge2node.set(n, k);
            reverseOrder.add(k);
         }
         // Every constraint is an edge first->second with weight 1, so duplicate pairs create
         // parallel edges.
         Edge edge = orderGraph.createEdge((Node)edge2nodeMap.get(sp.first), (Node)edge2nodeMap.get(sp.second));
         weight.setValue(edge, 1);
         if (interrupted != 0) break;
      }
      final Node[] nodesArray = (Node[])mSegNodes.toArray(new Node[mSegNodes.size()]);
      // solveOrder returns negated ranks, so a larger value means an earlier rank.
      final int[] s = solveOrder(orderGraph, nodesArray, weight);
      final Map segmentToPosition = new HashMap();
      for (int i = 0; i < nodesArray.length; i++) {
         segmentToPosition.put(edge2node.get(nodesArray[i]), new Integer(s[i]));
         if (interrupted != 0) break;
      }
      // Sorts by position descending, which is rank ascending: positions -1 and -3 put the -1
      // segment first.
      reverseOrder.sort(new Comparator() {
         public int compare(Object o1, Object o2) {
            MultiSegmentEdge seg1 = (MultiSegmentEdge)o1;
            MultiSegmentEdge seg2 = (MultiSegmentEdge)o2;
            int pos1 = ((Integer)segmentToPosition.get(seg1)).intValue();
            int pos2 = ((Integer)segmentToPosition.get(seg2)).intValue();
            return pos2 - pos1;
         }
      });

      final ChainList order = new ChainList();
      for (Iterator it = reverseOrder.iterator(); it.hasNext();) {
         MultiSegmentEdge ee = (MultiSegmentEdge)it.next();
         // A chained segment brings all of its chain's edges along, and they are marked seen so
         // the pass below does not insert them again.
         if(ee.getChain() != null) {
            // keep all segments in the chain
            List cedges = ee.getChain().getEdges();
            seen.addAll(cedges);
            order.addAll(cedges);
         } else {
            order.add(ee);
         }
         if (interrupted != 0) break;
      }
      int index = 0;
      // Segments not yet seen are inserted at the index they had in the old list.
      for (Iterator it = mss.iterator(); it.hasNext(); index++) {
         MultiSegmentEdge segment = (MultiSegmentEdge)it.next();
         boolean added = seen.add(segment);
         if (interrupted != 0) return;
         if (added) {
            order.add(index, segment);
         }
         if (interrupted != 0) break;
      }
      // The caller's list is changed in place, which is how the new order reaches the chain.
      mss.clear();
      mss.addAll(order);
   }

   /**
    * groups segments which belong to the same edge
    */
   private EdgeGroup[] groupByNode(Chain chain) {
      // Returns one EdgeGroup per segment, in list order; segments with the same Edge receive the
      // same group object.
      int interrupted = RouterFlags.interrupted;
      final List seq = chain.getSegments();
      final EdgeGroup[] result = new EdgeGroup[seq.size()];
      final Map nodesToEdges = new HashMap();
      int index = 0;
      EdgeGroup group;
      for (Iterator it = seq.iterator(); it.hasNext(); index++) {
         MultiSegmentEdge k = (MultiSegmentEdge)it.next();
         Edge n = k.getEdge();
         grouping:
         {
            if (nodesToEdges.containsKey(n)) {
               group = (EdgeGroup)nodesToEdges.get(n);
               group.addEdge(k);
               if (interrupted == 0) break grouping;
            }
            group = new EdgeGroup(k);
            nodesToEdges.put(n, group);
         }
         result[index] = group;
         if (interrupted != 0) break;
      }
      return result;
   }

   /**
    * Returns the costs associated with an edge k.
    */
   private EdgeCost createCost(MultiSegmentEdge k) {
      // The left and right neighbours of k on its edge's candidate segment decide both of its side
      // costs.
      final CandidateSegment r = nodeOrder.getRealizerForNode(k.getEdge());
      MultiSegmentEdge left = r.getLeftNeighbor(k);
      MultiSegmentEdge right = r.getRightNeighbor(k);
      return new EdgeCost(left, k, right);
   }

   /**
    * Horizontal: from the long range's max to the range's max. Vertical: from the range's min to
    * the long range's min. For range [0,10] and long range [3,6], a horizontal segment gives
    * [6,10].
    */
   private Interval rangeOf(MultiSegmentEdge seg) {
      if(seg.getLongRange() == null) {
         return seg.getRange();
      } else {
         return seg.isHorizontal() ?
                new Interval(seg.getLongRange().getMax(), seg.getRange().getMax()) :
                new Interval(seg.getRange().getMin(), seg.getLongRange().getMin());
      }
   }

   /**
    * The complement of rangeOf: with the same numbers a horizontal segment gives [0,3]. Without a
    * long range both methods return the full range.
    */
   private Interval oppositeRangeOf(MultiSegmentEdge seg) {
      if(seg.getLongRange() == null) {
         return seg.getRange();
      } else {
         return seg.isHorizontal() ?
                new Interval(seg.getRange().getMin(), seg.getLongRange().getMin()) :
                new Interval(seg.getLongRange().getMax(), seg.getRange().getMax());
      }
   }

   private int compareRanges(Interval range1, Interval range2) {
      // The int cast of a NaN signum yields 0, so that case falls through to the priority
      // comparison.
      return (int)signum(range1.getCenter() - range2.getCenter());
   }

   private static double signum(double c) {
      if (Double.isNaN(c)) {
         return Double.NaN;
      }
      // Returns c itself for zero, which keeps the sign of -0.0.
      return c > 0.0D ? 1.0D : c < 0.0D ? -1.0D : c;
   }

   /**
    * Builds one graph node per matrix index. For each lower-half cell, a positive value v adds an
    * edge j->p with weight v and a negative value adds p->j with weight -v, so each pair gets at
    * most one edge. The graph is then ranked.
    */
   private void buildOrderMatrix(OrderMatrix m) {
      int interrupted = RouterFlags.interrupted;
      final Graph orderGraph = new Graph();
      final int size = m.getSize();
      final Node[] nodes = new Node[size];
      for (int i = 0; i < size; i++) {
         nodes[i] = orderGraph.createNode();
         if (interrupted != 0) break;
      }
      final BooleanMap cost = orderGraph.createEdgeMap();
      int j, p, v;
      for (j = 1; j < size; j++) {
         for (p = 0; p < j; p++) {
            v = m.getCost(j, p);
            if (v > 0) {
               cost.setValue(orderGraph.createEdge(nodes[j], nodes[p]), v);
            } else if (v < 0) {
               cost.setValue(orderGraph.createEdge(nodes[p], nodes[j]), -v);
            }
            if (interrupted != 0) break;
         }
         if (interrupted != 0) break;
      }
      int[] sides = solveOrder(orderGraph, nodes, cost);
      // The first original-node-count ranks go to leftCosts and the following ones to rightCosts,
      // matching the two halves of the matrix.
      leftCosts = new int[this.edgeCosts.getEdgeInfo().getOriginalNodeCount()];
      rightCosts = new int[this.edgeCosts.getEdgeInfo().getOriginalNodeCount()];
      System.arraycopy(sides, 0, leftCosts, 0, leftCosts.length);
      System.arraycopy(sides, leftCosts.length, rightCosts, 0, rightCosts.length);
   }

   /**
    * Breaks cycles, then ranks nodes with a priority queue in topological order. Node i and node
    * i±half are treated as mirrors, and a node whose mirror already has a weight gets the negated
    * weight, which couples the two halves. Returns the negated ranks indexed by node index.
    */
   private int[] solveOrder(final Graph orderGraph, final Node[] nodes, final BooleanMap cost) {
      int interrupted = RouterFlags.interrupted;
      processGraph(orderGraph, cost);
      final NodeQueue queue = new HeapNodeQueue(orderGraph);
      int max = 1;
      // ranking holds the remaining in-degree of each node; weight first holds queue priorities
      // and is then overwritten with final ranks.
      final int[] ranking = new int[orderGraph.getNodeCount()];
      final int[] weight = new int[orderGraph.getNodeCount()];
      final int nodecount = orderGraph.getNodeCount() / 2;
      // The array position is used both as the weight index and for the mirror arithmetic, which
      // assumes nodes[i] has graph index i.
      for (int i = 0; i < nodes.length; i++) {
         final Node node = nodes[i];
         if (node.getInDegree() == 0) {
            // index of the mirrored node in the other half
            final int index2 = i < nodecount ? i + nodecount : i - nodecount;
            if (weight[index2] != 0) {
               weight[i] = -weight[index2];
               queue.update(node, weight[i]);
               if (interrupted == 0) continue;
            }
            weight[i] = max;
            queue.update(node, max++);
            if (interrupted != 0) {
               ranking[i] = node.getInDegree();
            }
         } else {
            ranking[i] = node.getInDegree();
         }
         if (interrupted != 0) break;
      }
      // Each polled node gets the next rank. A target whose count drops from 1 to 0 is queued,
      // taking its mirror's weight negated when that mirror is weighted, and a fresh counter value
      // otherwise.
      int rank = 1;
      while (!queue.isEmpty()) {
         final Node n = queue.pollNode();
         weight[n.getIndex()] = rank++;
         for (Edge e = n.getFirstOutEdge(); e != null; e = e.getNextOutEdge()) {
            final Node b = e.getTarget();
            final int ib = ranking[b.getIndex()];
            ranking[b.getIndex()] = ib - 1;
            if (ib == 1) {
               final Node other = b.getIndex() < nodecount ? nodes[b.getIndex() + nodecount] : nodes[b.getIndex() - nodecount];
               if (weight[other.getIndex()] != 0) {
                  queue.update(b, -weight[other.getIndex()]);
                  if (interrupted != 0) {
                     weight[b.getIndex()] = max;
                     queue.update(b, max++);
                  }
               } else {
                  weight[b.getIndex()] = max;
                  queue.update(b, max++);
               }
            }
            if (interrupted != 0) break;
         }
         if (interrupted != 0) break;
      }
      // Negation lets a larger returned value mean an earlier rank; nodes never polled stay 0.
      for (int i = 0; i < weight.length; i++) {
         weight[i] = -weight[i];
         if (interrupted != 0) break;
      }
      return weight;
   }

   /**
    * Hides edges until no cycle is left, then restores as many as it can. Returns at once when
    * the graph has no cycle.
    */
   void processGraph(Graph graph, DataProvider cost) {
      int interrupted = RouterFlags.interrupted;
      // Hides low-cost edges until the graph has no cycle. Each round subtracts the cheapest
      // remaining cost from every cycle edge and from its mirror, and hides the edges that reach
      // 0. It then restores hidden edges one by one and keeps only those that add no cycle.
      if (CycleEdges.collectCycleEdges(graph, true).isEmpty()) {
         return;
      }
      // Works on a copy so the original costs stay available for sorting the restore order.
      BooleanMap modCost = GraphFactory.createEdgeMap();
      EdgeCursor ec = graph.getEdgeCursor();
      while(ec.valid()) {
         Edge e = ec.current();
         modCost.setValue(e, cost.getValue(e));
         ec.next();
         if (interrupted != 0) break;
      }
      Node[] nodes = graph.getNodes();
      int nodeCount = graph.getNodeCount()/2;
      ChainList opers = new ChainList();
      EdgeList list;
      cycles:
      while(!(list = CycleEdges.collectCycleEdges(graph, true)).isEmpty()) {
         if (list.size() == 1) {
            // A one-edge cycle is a self-loop, which no hiding step here can remove.
            throw new IllegalStateException("Selfloop in Order Graph!");
         }
         int min = Integer.MAX_VALUE;
         EdgeCursor ec2 = list.edges();
         while(ec2.valid()) {
            int eCost = modCost.getValue(ec2.current());
            if(eCost < min) {
               min = eCost;
            }
            ec2.next();
            if(interrupted != 0) break;
         }
         EdgeCursor ec3 = list.edges();
         while(ec3.valid()) {
            Edge e = ec3.current();
            int source = e.getSource().getIndex();
            int target = e.getTarget().getIndex();
            // the counterpart of the edge between the mirrored nodes
            int mirroredSource = source >= nodeCount ? source - nodeCount : source + nodeCount;
            int mirroredTarget = target >= nodeCount ? target - nodeCount : target + nodeCount;
            Edge mirrored = nodes[mirroredSource].getEdgeTo(nodes[mirroredTarget]);
            // E.g. cycle costs 3, 5, 3 give min 3, so they become 0, 2, 0 and two edges, together
            // with their mirrors, are hidden in this round.
            int reduced = modCost.getValue(e) - min;
            modCost.setValue(e, reduced);
            modCost.setValue(mirrored, reduced);
            if (reduced == 0) {
               // undo() hides the edges; the operation is kept so that apply() can try to restore
               // them later.
               FlipOperation oper = new FlipOperation(graph, e, mirrored);
               oper.undo();
               opers.add(oper);
            }
            ec3.next();
            if(interrupted != 0) break cycles;
         }
      }
      // Restores are tried from the highest original cost down, and a restore after which
      // the graph has a cycle is hidden again.
      opers.sort(new FlipComparator(cost));

      ElementCursor ar = opers.cursor();
      while(ar.valid()) {
         FlipOperation oper = (FlipOperation) ar.current();
         oper.apply();
         if(!CycleEdges.collectCycleEdges(graph, true).isEmpty()) {
            oper.undo();
         }
         ar.next();
         if(interrupted != 0) break;
      }
   }

   /**
    * Holds the segments that belong to the same edge
    */
   public static final class EdgeGroup {
      /**
       * NONE: a single segment. SINGLE: the last added segment has the representative's side.
       * DOUBLE: it has a different side.
       */
      private static final byte NONE = 0;
      private static final byte SINGLE = 1;
      private static final byte DOUBLE = 2;

      private List edges = new ChainList();
      private byte type;
      private MultiSegmentEdge representative;

      public EdgeGroup(MultiSegmentEdge k) {
         edges.add(k);
         type = NONE;
         representative = k;
      }

      /**
       * Each addition overwrites the type, so the most recently added segment decides it. The
       * representative becomes the segment with the lowest position.
       */
      public void addEdge(MultiSegmentEdge k) {
         if (representative.getSide() != k.getSide()) {
            type = DOUBLE;
         } else {
            type = SINGLE;
            if (RouterFlags.interrupted != 0) type = DOUBLE;
         }
         if (k.getPosition() < representative.getPosition()) {
            representative = k;
         }
         edges.add(k);
      }
   }

   /**
    * Ordered pair: (a,b) and (b,a) differ in both equals and the hash 31*first+second, which is
    * why compare checks both orders.
    */
   private final class SegmentPair {
      final MultiSegmentEdge first;
      final MultiSegmentEdge second;

      public SegmentPair(final MultiSegmentEdge edge1, final MultiSegmentEdge edge2) {
         this.first = edge1;
         this.second = edge2;
      }

      public boolean equals(final Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         final SegmentPair segmentPair = (SegmentPair)o;
         return first.equals(segmentPair.first) && second.equals(segmentPair.second);
      }

      public int hashCode() {
         int result;
         result = 31 * first.hashCode();
         result += second.hashCode();
         return result;
      }
   }

   /**
    * Per-segment costs taken from the sides of its left and right neighbours; each is -1, 0 or +1.
    */
   private static class EdgeCost {
      private static final int POSITIVE = 1;
      private static final int NEGATIVE = -1;

      private int negativeCost;
      private int positiveCost;

      EdgeCost(int negativeCost, int positiveCost) {
         this.negativeCost = negativeCost;
         this.positiveCost = positiveCost;
      }

      /**
       * side is +1 for LEFT/RIGHT and -1 otherwise. The positive cost reads the right neighbour
       * when side>0 and the left one otherwise; the negative cost reads the opposite neighbour.
       * E.g. a LEFT segment with a right neighbour ABOVE gets positiveCost -1·1=-1, and a null
       * left neighbour gives negativeCost 0.
       */
      EdgeCost(MultiSegmentEdge left, MultiSegmentEdge middle, MultiSegmentEdge right) {
         int side = sideOf(middle);
         int sign = multiply(side, POSITIVE);
         positiveCost = signOf(pickEdge(sign, left, right)) * sign;
         sign = multiply(side, NEGATIVE);
         negativeCost = signOf(pickEdge(sign, left, right)) * sign;
      }

      private int sideOf(MultiSegmentEdge edge) {
         LabelSide side = edge.getSide();
         if (LabelSide.RIGHT == side || LabelSide.LEFT == side) {
            return 1;
         }
         return -1;
      }

      private MultiSegmentEdge pickEdge(int edge, MultiSegmentEdge left, MultiSegmentEdge right) {
         return edge > 0 ? right : left;
      }

      private int multiply(int a, int b) {
         return a * b;
      }

      /**
       * Null counts as no neighbour and contributes 0; ABOVE and LEFT give -1, every other side
       * gives +1.
       */
      private int signOf(MultiSegmentEdge a) {
         if (a == null) {
            return 0;
         }
         LabelSide side = a.getSide();
         if (LabelSide.ABOVE == side || LabelSide.LEFT == side) {
            return -1;
         }
         return 1;
      }

      public int getNegativeCost() {
         return negativeCost;
      }

      public int getPositiveCost() {
         return positiveCost;
      }
   }

   /**
    * A matrix that stores a cost value for pairs of edge sides. Only the
    * lower half is stored; the upper half is its negation.
    */
   private static class OrderMatrix {
      private final int size;
      private final byte[] matrix;

      OrderMatrix(final Graph graph) {
         size = 2 * graph.getRealNodeCount();
         matrix = new byte[(size * (size - 1) / 2)];
      }

      int getSize() {
         return size;
      }

      /**
       * Writes cost for the two sides' indexes and -cost for the opposite pair. E.g. with size 6,
       * from edge 1 LEFT and to edge 2 ABOVE with cost 4, this writes (1,5) +4 and (4,2) -4.
       */
      void addCost(MultiSegmentEdge from, MultiSegmentEdge to, int cost) {
         // LEFT and RIGHT sides map to the first half of the matrix
         boolean fromLeft = LabelSide.LEFT == from.getSide() || LabelSide.RIGHT == from.getSide();
         boolean toLeft = LabelSide.LEFT == to.getSide() || LabelSide.RIGHT == to.getSide();

         addCostAt(from.getEdge().getIndex() + (fromLeft ? 0 : (size / 2)),
               to.getEdge().getIndex() + (toLeft ? 0 : (size / 2)), cost);
         addCostAt(from.getEdge().getIndex() + (fromLeft ? (size / 2) : 0),
               to.getEdge().getIndex() + (toLeft ? (size / 2) : 0), -cost);
      }

      /**
       * Swapping to the lower half negates the amount. Cell (i,j) with i>j sits at i(i-1)/2+j, so
       * (5,1) is 11. Sums are clamped to the byte range.
       */
      void addCostAt(int index1, int index2, int amount) {
         if (index1 < index2) {
            // Matrix stores only the bottom half, but determines upper half
            int tmp = index2;
            index2 = index1;
            index1 = tmp;
            amount = -amount;
         }

         int cell = index1 * (index1 - 1) / 2 + index2;

         byte type = matrix[cell];
         if (amount > 0) {
            matrix[cell] = (byte)Math.min(type + amount, Byte.MAX_VALUE);
            if (RouterFlags.interrupted == 0) return;
         }
         matrix[cell] = (byte)Math.max(type + amount, Byte.MIN_VALUE);
      }

      /**
       * Upper-half reads negate the stored lower value, and the diagonal is 0.
       */
      byte getCost(int fromIndex, int toIndex) {
         if (fromIndex < toIndex) {
            return (byte)-matrix[toIndex * (toIndex - 1) / 2 + fromIndex];
         } else if (fromIndex > toIndex) {
            return matrix[fromIndex * (fromIndex - 1) / 2 + toIndex];
         }
         return 0;
      }

      /**
       * Prints rows by r and columns by c using getCost(c, r), each value as a sign and two
       * digits. Separators split the two halves, and zero prints with '+'.
       */
      public String toString() {
         int interrupted = RouterFlags.interrupted;
         StringBuffer mout = new StringBuffer();
         mout.append("Edge Order Matrix:\n");
         for (int r = 0; r < size; r++) {
            if (r == size / 2) {
               for (int i = 0; i < size; i++) {
                  mout.append("----");
                  if (interrupted != 0) break;
               }
               mout.append("\n");
            }
            for (int c = 0; c < size; c++) {
               if (c == size / 2) {
                  mout.append("| ");
               }
               byte b = getCost(c, r);
               if (b >= 0) {
                  mout.append("+");
                  if (interrupted != 0) mout.append("-");
               } else {
                  mout.append("-");
               }
               if (Math.abs(b) < 10) {
                  mout.append(0);
               }
               mout.append(Math.abs(b));
               mout.append(" ");
               if (interrupted != 0) break;
            }
            mout.append("\n");
            if (interrupted != 0) break;
         }
         return mout.toString();
      }
   }

   /**
    * this class hides or restores an edge together with its mirrored edge in a graph.
    */
   private static class FlipOperation {
      private final Edge from;
      private final Edge to;
      private final Graph graph;

      /**
       * constructor for the operation.
       *
       * @param g
       *           the graph on which the operation is to be applied
       * @param from
       *           the edge to be hidden or restored
       * @param to
       *           the mirrored edge, may be null
       */
      private FlipOperation(Graph g, Edge from, Edge to) {
         this.from = from;
         this.to = to;
         this.graph = g;
      }

      /**
       * restores the edges.
       */
      void apply() {
         graph.restoreEdge(from);
         if (to != null && !graph.isInGraph(to)) {
            graph.restoreEdge(to);
         }
      }

      /**
       * hides the edges again.
       */
      void undo() {
         graph.hideEdge(from);
         if (to != null && graph.isInGraph(to)) {
            graph.hideEdge(to);
         }
      }
   }

   /**
    * Comparator to compare edge flip operations. An operation is considered
    * smaller ( <code>compare(...)<0</code>) when the edges to be flipped have
    * a higher value at the data provider.
    */
   static final class FlipComparator implements Comparator {
      private DataProvider ranking;

      FlipComparator(DataProvider ranking) {
         this.ranking = ranking;
      }

      public int compare(Object o1, Object o2) {
         FlipOperation op1 = (FlipOperation)o1;
         FlipOperation op2 = (FlipOperation)o2;
         // Only the primary edge's value counts; the mirrored edge is ignored.
         int r1 = ranking.getValue(op1.from);
         int r2 = ranking.getValue(op2.from);
         return r2 - r1;
      }
   }
}
