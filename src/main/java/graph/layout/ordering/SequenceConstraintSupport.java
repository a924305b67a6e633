/*
 * Builds a separate constraint graph whose nodes are copies of the layout's nodes, and answers
 * ordering queries from it. The copies carry start or end states, ranks and fork/join pairs for
 * nodes of kind 12 and 13, read from data providers and from the context v. The graph answers four
 * queries: whether one node must precede another (precomputed reachability), the level range each
 * node may take, the node pairs joined by constraint edges, and an order by topological level for
 * chains or comparators. A call to a(graph, which, reduce) builds a new ConstraintGraph and parks
 * the old one in previous, and if_ then merges the new graph into the old one. Sequence chains are
 * added as temporary edges only while levels are recomputed, and those that would close a cycle
 * are dropped first.
 */
package graph.layout.ordering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import graph.layout.ordering.a3;
import graph.layout.ordering.a8;
import graph.layout.ordering.ag;
import graph.layout.ordering.ak;
import graph.layout.ordering.ap;
import graph.layout.ordering.bl;
import graph.layout.ordering.j;
import graph.layout.ordering.v;

class SequenceConstraintSupport extends ap implements ag {

    /**
     * Passed to every ConstraintGraph as its strict flag; when true, buildGraph skips rerouting
     * edges along the router.a chains of their end nodes.
     */
    private final boolean directed;
    /**
     * Graph read by every query; null before the first a(graph, which, reduce) call and after
     * do_(), which makes the query methods return their empty defaults.
     */
    private ConstraintGraph current;
    /**
     * Outer graph saved while a nested one is built; it is non-null only between a(graph, which,
     * reduce) and the matching if_, which merges current into it.
     */
    private ConstraintGraph previous;

    SequenceConstraintSupport(final boolean directed) {
        this.directed = directed;
    }


    /**
     * Resets the support once all builds have been merged; a non-null previous means an a(graph,
     * which, reduce) call had no matching if_, so the state is inconsistent and an exception is
     * raised instead.
     */
    public void do_() {
        if (previous != null) {
            throw new IllegalStateException("Internal sequence constraints not disposed.");
        } else {
            current = null;
        }
    }

    /**
     * Decides whether u must be placed before v. Nodes whose copies got an index in buildGraph use
     * the reachability matrix. Copies created later (by buildConstraints or mergeFrom) keep index
     * -1 and are judged by start/end state. For example, a start-state u with an unindexed copy v
     * yields true, and an end-state u with an unindexed v yields false.
     */
    public boolean a(final y.d.d graph, final y.d.y_2 u, final y.d.y_2 v) {
        if (current == null) {
            return false;
        } else {
            // Nodes of context kind 1 are never reported as constrained in either role, even if
            // they have a copy.
            if (current.isStartNode(u) || current.isStartNode(v)) {
                return false;
            } else {
                final y.d.y_2 u2 = current.getCopy(u);
                final y.d.y_2 v2 = current.getCopy(v);
                if (u2 != null) {
                    final NodeInfo info1 = current.getInfo(u2);
                    if (v2 != null) {
                        final NodeInfo info2 = current.getInfo(v2);
                        // Index -1 marks a copy added after the matrix was built, so only pairs
                        // with both indices set can be looked up in reachability.
                        if (info1.index > -1) {
                            if (info2.index > -1) {
                                return current.reachability[info1.index][info2.index];
                            } else {
                                return info1.isStart();
                            }
                        } else {
                            if (info2.index > -1) {
                                return info2.isEnd();
                            } else {
                                // Neither copy is indexed, so only their states can be compared:
                                // any two different states give true, e.g. start versus 0, and
                                // equal states, including 0 and 0, give false.
                                return info1.state != info2.state;
                            }
                        }
                    } else {
                        return info1.isStart();
                    }
                } else {
                    if (v2 != null) {
                        return current.getInfo(v2).isEnd();
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Fills startInLevel and widthSpan, indexed by e() of the nodes of graph, with the first
     * allowed level and the number of allowed levels. The levels come from layering the constraint
     * graph, not from the layout graph. Throws if no build has happened.
     */
    public void a(final y.d.d graph, final int[] startInLevel, final int[] widthSpan) {

        final boolean debug = j.kL;

        if (current == null) {
            throw new IllegalStateException("SequenceConstraintSupport has not been initialized.");
        }

        final y.d.d g = current.graph;
        final y.d.y_2 sink = current.sinkNode;

        // node's layer
        final int[] nodeToStartInLevel = new int[g.new__3()];
        // node's level width
        final int[] nodeToWidthSpan = new int[g.new__3()];
        // Despite the names, minStart ends as the highest level of any start node and minEnd as
        // the lowest level of any end node; together they bound the band left for unconstrained
        // nodes.
        int minStart = Integer.MIN_VALUE;
        int minEnd = Integer.MAX_VALUE;
        int maxLevel = Integer.MIN_VALUE;
        final y.d.i hiddenFlags = g.f();
        // The return value count and the per-node map hiddenFlags filled by y.e.b.do_ drive hider,
        // which is given each group index in turn.
        final int count = y.e.b.do_(g, hiddenFlags);
        final y.a.aq hider = new y.a.aq(g, hiddenFlags);

        y.d.i depth = g.f();
        int d;

        hider.int_();

        // Each group index is passed to hider.do_ before computeLayer and to hider.if_ after it,
        // so the layering runs once per group and every pass writes into the same depth map.
        for (int i = 0; i < count; i++) {
            final Integer group = new Integer(i);
            hider.do_(group);
            computeLayer(g, depth);
            hider.if_(group);

            if (debug) break;
        }

        hider.byte_();

        for (final y.d.e nc = g.b(); nc.do_(); ) {
            final y.d.y_2 start = nc.c();

            // The depth map is copied into a plain array keyed by e(), because depth is handed
            // back to g right after this loop and is not read again.
            nodeToStartInLevel[start.e()] = d = depth.a(start);
            maxLevel = Math.max(maxLevel, d);
            if (debug) break;
            nc.if_();
        }

        g.a(depth);

        for (final y.d.e nc = g.b(); nc.do_(); ) {
            final y.d.y_2 n = nc.c();
            // A node with no byte_() edges may extend to maxLevel inclusive, so its default bound
            // is one past the highest level.
            int levels = maxLevel + 1;

            for (final y.d.z ec = n.byte_(); ec.do_(); ec.if_()) {

                final y.d.y_2 neighbor = ec.f().h();
                // The span ends just before the lowest level among the h() ends of byte_() edges;
                // a node on level 2 with neighbours on levels 4 and 5 gets span 4 - 2 = 2.
                levels = Math.min(levels, nodeToStartInLevel[neighbor.e()]);
                if (debug) break;
            }

            nodeToWidthSpan[n.e()] = levels - nodeToStartInLevel[n.e()];

            final NodeInfo info = current.getInfo(n);
            if (info.isStart()) {
                if (minStart < nodeToStartInLevel[n.e()]) {
                    minStart = nodeToStartInLevel[n.e()];
                }
            } else if (info.isEnd()) {
                if (minEnd > nodeToStartInLevel[n.e()]) {
                    minEnd = nodeToStartInLevel[n.e()];
                }
            }

            nc.if_();

            if (debug) break;

        }

        // When sinkNode has no b() edges, no start level bounds the band from below, so
        // unconstrained nodes may start at level 0.
        if (sink.b() == 0) {
            minStart = -1;
        }

        // Likewise, with no do_() edges on sinkNode the band runs up to maxLevel.
        if (sink.do_() == 0) {
            minEnd = maxLevel + 1;
        }

        // Example: start nodes reach at most level 1 and end nodes begin at level 4, so
        // unconstrained nodes get start 2 and span 4 - 2 = 2, i.e. levels 2 and 3.
        final int elemStartInLevel = minStart + 1;
        final int elemWidthSpan = minEnd - elemStartInLevel;

        for (final y.d.e nc = graph.b(); nc.do_(); nc.if_()) {
            final y.d.y_2 res = current.getCopy(nc.c());


            int index = -1;


            if (res != null) {
                // Nodes of context kind 1 always receive the shared band, even when they have a
                // copy.
                if (!current.isStartNode(nc.c())) {
                    index = res.e();
                }
            }
            if (index > -1) {
                startInLevel[nc.c().e()] = nodeToStartInLevel[index];
                widthSpan[nc.c().e()] = nodeToWidthSpan[index];
                if (debug) {
                    startInLevel[nc.c().e()] = elemStartInLevel;
                    widthSpan[nc.c().e()] = elemWidthSpan;
                }
            } else {
                startInLevel[nc.c().e()] = elemStartInLevel;
                widthSpan[nc.c().e()] = elemWidthSpan;

            }
            if (debug) break;

        }

    }

    /**
     * Computes the layer of every node from the layers of the nodes it depends on.
     *
     * @param g           the graph whose nodes are layered
     * @param nodeToLayer the result node map holding for every node its layer
     */

    private static void computeLayer(final y.d.d g, final y.d.i nodeToLayer) {

        final boolean debug = j.kL;

        // Each node's layer is one above the largest layer already written for its predecessors
        // (the j() ends of its long_() edges), so the order of the list from y.e.a.a decides which
        // values are read.
        for (final y.d.e nc = y.e.a.a(g).f(); nc.do_(); ) {
            final y.d.y_2 u = nc.c();
            // Starting at -1 gives layer 0 to nodes without predecessors.
            int maxPredDepth = -1;
            for (final y.d.z ec = u.long_(); ec.do_(); ec.if_()) {
                final int depth = nodeToLayer.a(ec.f().j());
                if (maxPredDepth < depth) {
                    maxPredDepth = depth;
                }
                if (debug) break;
            }
            nodeToLayer.a(u, maxPredDepth + 1);
            nc.if_();
            if (debug) break;
        }
    }

    /**
     * Returns one two-element array {source, target} of nodes for each constraint edge, read
     * through NodeInfo.node, or an empty list before any build.
     */
    public Collection a(final y.d.d graph) {

        final boolean debug = j.kL;

        if (current == null) {
            return Collections.EMPTY_LIST;
        } else {
            final y.d.d g = current.graph;
            final List nodeList = new ArrayList(g.case__3());

            for (final y.d.z ec = g.int__3(); ec.do_(); ec.if_()) {
                if (current.isConstraintEdge(ec.f())) {
                    final y.d.y_2 s = current.getInfo(ec.f().j()).node;
                    final y.d.y_2 t = current.getInfo(ec.f().h()).node;

                    // Edges touching sinkNode, fork/join nodes without a node, or nodes whose
                    // case_() is null are left out.
                    if (s != null && s.case_() != null && t != null && t.case_() != null) {
                        nodeList.add(new y.d.y_2[]{
                                s,
                                t
                        });
                    }
                }

                if (debug) break;
            }

            return nodeList;
        }
    }

    /**
     * Adds each chain as temporary constraints and, when that forced edges to be dropped for a
     * cycle, re-sorts every chain by the level of its nodes' copies and stores it back; without a
     * cycle the chains stay unchanged.
     */
    public void a(final y.d.d graph, final ak chainGroup, final v which) {

        final boolean debug = j.kL;

        if (current == null) {
            return;
        }
        if (!buildConstraints(new ChainIterator(chainGroup), null))
            return;
        final Comparator c = new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return y.a.w.a(
                        current.getLevel((y.d.y_2) o1),
                        current.getLevel((y.d.y_2) o2));
            }
        };

        // One scratch array is reused across chains and grows only when a longer chain appears.
        y.d.y_2[] nodes = new y.d.y_2[0];

        for (int i1 = 0, chainCount = chainGroup.if_(); i1 < chainCount; i1++) {
            final y.d.ab chain = chainGroup.if__2(i1).a();
            if (nodes.length < chain.size())
                nodes = new y.d.y_2[chain.size()];
            int idx = 0;
            for (y.d.l it = chain.else_(); it != null; it = it.do_()) {
                nodes[idx++] = (y.d.y_2) it.a();
                if (debug) break;
            }

            // Sorts the first idx entries by current.getLevel, which needs a copy for every node;
            // buildConstraints creates these for chains of two or more nodes.
            y.a.w.a(nodes, 0, idx, c);

            idx = 0;
            // Writes the sorted nodes back into the chain's existing cells, so the list keeps its
            // identity before it is stored with if__2(i1).a(chain).
            for (y.d.l it = chain.else_(); it != null; it = it.do_()) {
                it.a(nodes[idx++]);
                if (debug) break;
            }

            chainGroup.if__2(i1).a(chain);


            if (debug) break;
        }
    }

    /**
     * Adds the chains ordered by sequences, indexed by e(), and returns a comparator by the
     * resulting levels; nodes without a copy make getLevel fail.
     */
    public Comparator a(
            final y.d.d graph,
            final y.d.ab[] chains,
            final int[] sequences) {
        if (current == null) {
            throw new IllegalStateException("SequenceConstraintSupport has not been initialized.");
        }

        // The cycle flag is ignored here, since the comparator reads whatever levels remain after
        // cycle edges were dropped.
        buildConstraints(new ArrayIterator(chains), sequences);

        return new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return y.a.w.a(
                        current.getLevel((y.d.y_2) o1),
                        current.getLevel((y.d.y_2) o2));
            }
        };
    }

    /**
     * Adds temporary edges for every chain, recomputes current.levels with them in place, then
     * removes them again and returns whether a cycle forced some to be dropped early. Copies
     * created for chain nodes stay in the graph.
     */
    private boolean buildConstraints(
            final Iterator chains,
            final int[] positions) {

        final boolean debug = j.kL;

        final y.d.d graph = current.graph;
        boolean cycle = false;

        final Set tempEdgeSet = new HashSet();
        final List tempEdgeList = new y.d.ab();

        while (chains.hasNext()) {
            final y.d.ab chain = (y.d.ab) chains.next();

            // A single node implies no order, so chains of fewer than two nodes add neither edges
            // nor copies.
            if (chain.size() < 2) {
                continue;
            }

            Iterator nodeIt;

            // With positions, the chain is taken in ascending positions[e()] order rather than
            // list order.
            if (positions != null) {
                final y.d.y_2[] array = new y.d.y_2[chain.size()];
                chain.toArray(array);
                y.a.w.a(array, new Comparator() {
                    public int compare(final Object o1, final Object o2) {
                        return y.a.w.a(
                                positions[((y.d.y_2) o1).e()],
                                positions[((y.d.y_2) o2).e()]);
                    }
                });
                nodeIt = new ArrayIterator(array);
                if (debug) {
                    nodeIt = chain.iterator();
                }
            } else {
                nodeIt = chain.iterator();
            }

            // Every new node gets an edge from each node seen before it, so chain A, B, C adds
            // A→B, A→C and B→C: k nodes give k(k-1)/2 edges.
            final y.d.x processed = new y.d.x();
            processed.add(nodeIt.next());
            while (nodeIt.hasNext()) {
                final y.d.y_2 n = (y.d.y_2) nodeIt.next();

                for (y.d.e it = processed.f(); it.do_(); ) {
                    final y.d.y_2 ref = it.c();
                    final y.d.y_2 nCopy = current.getCopy(ref);

                    // Copies are made on demand through createCopy, which leaves NodeInfo.node
                    // null and index -1.
                    final y.d.y_2 uCopy = (nCopy == null) ? current.createCopy(ref) : nCopy;
                    final y.d.y_2 vCopy = (current.getCopy(n) == null) ? current.createCopy(n) : current.getCopy(n);
                    final y.d.h e = graph.a(uCopy, vCopy);
                    tempEdgeSet.add(e);
                    tempEdgeList.add(e);

                    it.if_();

                    if (debug) break;

                }

                processed.add(n);
            }
        }

        // The old level array is reused when it is long enough; it may then be longer than the
        // node count.
        int[] depth = current.levels;
        if (depth.length < graph.new__3()) {
            depth = new int[graph.new__3()];
        }

        if (!y.e.a.for_(graph, depth)) {
            // the constraints contain a cycle: remove the temporary
            // sequence constraint edges that lie on cycles
            cycle = true;
            final y.d.j cycleResult = graph.t();
            final y.d.j reversal = graph.t();

            // Each temporary edge weighs 1 and every other edge 2 * tempCount. With 3 temporary
            // edges a permanent edge weighs 6, more than all temporary edges together, so the edge
            // set chosen by y.e.h.a favours temporary edges.
            final int tempEdgeWeight = 2 * tempEdgeSet.size();
            for (final y.d.z ec = graph.int__3(); ec.do_(); ) {
                if (tempEdgeSet.contains(ec.f())) {
                    reversal.a(ec.f(), 1.0);
                } else {
                    reversal.a(ec.f(), (double) tempEdgeWeight);
                }
                if (debug) break;

                ec.if_();
            }
            y.e.h.a(graph, cycleResult, reversal);

            // remove temporary sequence constraints found in cycle
            for (final Iterator it = tempEdgeList.iterator(); it.hasNext(); ) {
                final y.d.h e = (y.d.h) it.next();
                // Only temporary edges marked in cycleResult are deleted and taken out of
                // tempEdgeList, so the later cleanup does not remove them twice.
                if (cycleResult.if_(e)) {
                    graph.byte__3(e);
                    it.remove();
                }
                if (debug) break;


            }
            // If the graph is still cyclic, the permanent constraints themselves contradict each
            // other; this also happens when no temporary edges existed.
            if (!y.e.a.for_(graph, depth)) {
                throw new IllegalArgumentException("Cyclic sequence constraints!");
            }
        }


        // The stored levels were computed with the surviving temporary edges present, so they
        // respect the chain orders.
        current.levels = depth;
        // remove the remaining temp edges
        for (Iterator i = tempEdgeList.iterator(); i.hasNext(); ) {
            final y.d.h e = (y.d.h) i.next();
            graph.byte__3(e);
            if (debug) break;

        }


        return cycle;
    }

    /**
     * Ends a nested build: the inner graph's nodes and edges are merged into the saved outer
     * graph, which becomes current again. Reachability is cleared on every call, with or without a
     * merge.
     */
    public void if_(final y.d.d graph, final v which, final boolean reduceEdges) {
        if (previous != null) {
            current = previous.mergeFrom(current);
            previous = null;
        }

        current.clearReachability();
    }

    /**
     * Starts a nested build: the present graph is parked and a fresh one is built from graph and
     * which.
     */
    public void a(final y.d.d graph, final v which, final boolean reduceEdges) {
        previous = current;
        current = new ConstraintGraph(graph, which, reduceEdges, directed);
        current.buildGraph();
    }

    //~ Inner Classes ----------------------------------------------------------

    private static final class NodeInfo {

        /**
         * The node of the context graph this copy stands for; null for sinkNode, for rank-chain
         * nodes and for copies made by buildConstraints.
         */
        y.d.y_2 node = null;
        /**
         * 0 means unconstrained; STATE_START and STATE_END are distinct bits, so combineStates can
         * OR them.
         */
        byte state = 0;
        /**
         * The copy's e() at the end of buildGraph and its row in reachability; -1 for copies added
         * later.
         */
        int index = -1;

        NodeInfo() {
        }

        boolean isStart() {
            return ConstraintGraph.STATE_START == state;
        }

        boolean isEnd() {
            return ConstraintGraph.STATE_END == state;
        }
    }

    /**
     * Holds the copied constraint graph with its node info, copy map, levels and reachability.
     * buildGraph fills it once after construction, and mergeFrom and buildConstraints may add
     * nodes and edges afterwards.
     */
    private static final class ConstraintGraph {

        private static final byte STATE_START = 0x01;
        private static final byte STATE_END = 0x02;

        /**
         * The graph instance underlying this instance.
         */
        private final y.d.d graph;
        /**
         * Map used for additional node information.
         */
        private final y.d.i infoMap;
        /**
         * Flag for constraint edges of this graph.
         */
        private final y.d.j constraintEdges;
        /**
         * Map that maps original nodes to their copies in this graph.
         */
        private final Map copies;
        /**
         * The graph providing context information for this instance.
         */
        private final y.d.d original;
        /**
         * Provides per-node data for the original graph.
         */
        private final v context;
        /**
         * Whether edges and states are restricted to the nodes marked by the {@code j.kM} data provider.
         */
        private final boolean reduceEdges;
        /**
         * Whether constraint edges are kept instead of being rerouted along the ancestors of their end nodes.
         */
        private final boolean strict;
        /**
         * Current level assignment.
         */
        private int[] levels;
        /**
         * Reachability between the nodes of this graph, by node index.
         */
        private boolean[][] reachability;
        /**
         * Extra node of this graph that constraint edges may be routed through.
         */
        private y.d.y_2 sinkNode;

        ConstraintGraph(
                final y.d.d original,
                final v support,
                final boolean reduce,
                final boolean directed) {

            this.original = original;
            this.context = support;
            this.reduceEdges = reduce;
            this.strict = directed;

            this.graph = new y.d.d();
            this.infoMap = graph.f();
            this.constraintEdges = graph.t();
            this.copies = new HashMap();
            this.sinkNode = null;
        }

        /**
         * A node counts as a start node when its context entry has kind 1; such nodes are excluded
         * from precedence queries.
         */
        boolean isStartNode(final y.d.y_2 node) {
            final a8 acc = context.a(node);
            return (acc != null) && (1 == acc.new_());
        }

        /**
         * Same kind-1 test applied to NodeInfo.node; copies without a node, such as sinkNode,
         * never qualify.
         */
        private boolean isStartInfo(final NodeInfo inf) {
            if (inf.node != null) {
                final a8 acc = context.a(inf.node);
                return (acc != null) && (1 == acc.new_());
            } else {
                return false;
            }
        }

        boolean isConstraintEdge(final y.d.h e) {
            return constraintEdges.if_(e);
        }

        /**
         * Looks up the level by the copy's e(), so n must already have a copy.
         */
        int getLevel(final y.d.y_2 n) {
            return levels[getCopy(n).e()];
        }

        /**
         * Merges a nested graph into this one and returns this. Each inner node whose node has no
         * copy here gets a fresh copy here that shares the inner NodeInfo object. New start copies
         * get edges to all non-start nodes, and new end copies get edges from all non-end nodes.
         * Inner edges are copied when absent, and levels are recomputed.
         */
        ConstraintGraph mergeFrom(final ConstraintGraph levelInfo) {
            final boolean debug = j.kL;

            final List addedStartNodes = new ArrayList();
            final List addedEndNodes = new ArrayList();
            final y.d.d g = levelInfo.graph;

            for (final y.d.e nc = g.b(); nc.do_(); ) {
                final y.d.y_2 n = nc.c();
                final NodeInfo inf = levelInfo.getInfo(n);

                // Inner nodes without a node (sinkNode, fork/join nodes without one) are not
                // copied; their edges are redirected to this graph's sinkNode below.
                if ((inf.node != null) && (getCopy(inf.node) == null)) {
                    final y.d.y_2 copy = graph.try__2();
                    copies.put(inf.node, copy);
                    infoMap.a(copy, inf);

                    if (inf.state == STATE_START) {
                        addedStartNodes.add(copy);
                    } else if (inf.state == STATE_END) {
                        addedEndNodes.add(copy);
                    }
                }
                nc.if_();
                if (debug) break;

            }

            // New start copies precede every node here whose state is not start, adding only edges
            // not already found through if__4.
            for (int i = 0, endsSize = addedStartNodes.size(); i < endsSize; i++) {

                final y.d.y_2 u = (y.d.y_2) addedStartNodes.get(i);

                for (final y.d.e nc = graph.b(); nc.do_(); nc.if_()) {
                    final y.d.y_2 v = nc.c();
                    if (getInfo(v).state != STATE_START) {
                        if ((u.if__4(v) == null)) {
                            constraintEdges.a(graph.a(u, v), true);
                        }
                    }
                    if (debug) break;
                }
            }

            for (int i = 0, endsSize = addedEndNodes.size(); i < endsSize; i++) {

                final y.d.y_2 v = (y.d.y_2) addedEndNodes.get(i);

                for (final y.d.e nc = graph.b(); nc.do_(); nc.if_()) {
                    final y.d.y_2 u = nc.c();
                    if (getInfo(u).state != STATE_END) {
                        if ((u.if__4(v) == null)) {
                            constraintEdges.a(graph.a(u, v), true);
                        }
                    }
                    if (debug) break;
                }
            }

            for (final y.d.z ec = g.int__3(); ec.do_(); ec.if_()) {
                final y.d.h e = ec.f();
                final NodeInfo v_inf = levelInfo.getInfo(e.j());
                final NodeInfo w_inf = levelInfo.getInfo(e.h());

                if (v_inf.node != null) {
                    final y.d.y_2 v = getCopy(v_inf.node);

                    if (w_inf.node != null) {
                        final y.d.y_2 w = getCopy(w_inf.node);

                        // When v→w already exists, the inner edge is replaced by v→sinkNode if
                        // that is missing; otherwise nothing is added.
                        if (v.if__4(w) == null) {
                            constraintEdges.a(graph.a(v, w), levelInfo.isConstraintEdge(e));
                        } else if (v.if__4(sinkNode) == null) {
                            constraintEdges.a(graph.a(v, sinkNode), levelInfo.isConstraintEdge(e));
                        }
                    }
                } else if (w_inf.node != null) {
                    final y.d.y_2 w = getCopy(w_inf.node);

                    if (sinkNode.if__4(w) == null) {
                        constraintEdges.a(graph.a(sinkNode, w), levelInfo.isConstraintEdge(e));
                    }
                }
                if (debug) break;
            }

            if (levels.length < graph.new__3()) {
                levels = new int[graph.new__3()];
            }
            // The merge may close a cycle, which is rejected just like one found in buildGraph.
            if (!y.e.a.for_(graph, levels)) {
                throw new IllegalArgumentException("Cyclic sequence constraints!");
            }

            return this;
        }

        void buildGraph() {

            final boolean debug = j.kL;

            // The unlinked graph, the label maps and the rank provider are all fetched through
            // data providers of original.
            final y.d.d unlinked = (y.d.d) original.if__2(a3.do_).for_(original);

            final Map nodeToLabelData = (Map) unlinked.if__2(ap.a_4).for_(null);
            final y.d.k labelToStateData = unlinked.if__2(ap.if_);
            final y.d.i modelToCopy = unlinked.f();
            final Set processedNodes = new HashSet();
            final y.d.k rankProvider = original.if__2(y.c.an.for_);

            final int[] rank = new int[original.o()];
            int maxRank = -1;
            // copy the nodes that carry constraint data or a rank
            for (y.d.e nc = original.b(); nc.do_(); ) {

                a8 acc = this.context.a(nc.c());
                // Nodes of kind 12 and 13 are replaced by their long_() node and get no rank;
                // their structure is rebuilt later as fork/join pairs.
                final y.d.y_2 node = ((acc != null) && ((12 == acc.new_()) || (13 == acc.new_())))
                        ? acc.long_() : nc.c();
                if ((acc != null) && ((12 == acc.new_()) || (13 == acc.new_()))) {
                    // nodes of kind 12 and 13 are represented by their long_() node
                    acc = null;
                }
                int rn = -1;
                if (acc != null) {
                    final y.c.g.a.d key = acc.char_();
                    // Rank comes from acc.char_().char_(); -1 means unranked, and maxRank records
                    // the highest rank seen.
                    rn = (key != null) ? key.char_() : -1;
                    if (rn > maxRank) {
                        maxRank = rn;
                        if (debug) rn = -1;
                    }
                }

                // The rank is stored under the node being scanned, which differs from node when
                // that node is of kind 12 or 13.
                rank[nc.c().e()] = rn;

                // processedNodes keeps several kind-12/13 nodes that share one long_() node from
                // producing more than one copy.
                if (!processedNodes.contains(node)) {
                    processedNodes.add(node);
                    final Object orig = nodeToLabelData.get((rankProvider != null) ? rankProvider.for_(node) : node);
                    // A copy is made only for nodes with label data or a non-negative rank; label
                    // TRUE gives start, FALSE end, anything else leaves state 0.
                    if ((orig != null) || (rn >= 0)) {
                        final y.d.y_2 n = createCopy(node);
                        final NodeInfo info = getInfo(n);
                        info.node = node;

                        if (orig != null) {
                            final Object data = labelToStateData.for_(orig);
                            if (Boolean.TRUE.equals(data)) {
                                info.state = STATE_START;
                            } else if (Boolean.FALSE.equals(data)) {
                                info.state = STATE_END;
                            }
                            modelToCopy.a(orig, n);
                        }
                    }
                }
                nc.if_();
                if (debug) break;

            }

            for (y.d.z ec = unlinked.int__3(); ec.do_(); ) {
                final y.d.y_2 u = (y.d.y_2) modelToCopy.for_(ec.f().j());
                final y.d.y_2 v = (y.d.y_2) modelToCopy.for_(ec.f().h());

                if ((u != null) && (v != null)) {
                    final y.d.y_2 uOrig = getInfo(u).node;
                    int urn = -1;
                    if (uOrig.case_() == original) {
                        urn = rank[uOrig.e()];
                    }

                    final y.d.y_2 vOrig = getInfo(v).node;

                    int vrn = -1;
                    if (vOrig.case_() == original) {
                        vrn = rank[vOrig.e()];
                    }

                    // Two ranked ends with different ranks get no edge here, since the rank chain
                    // orders them. Ranks 2 and 2, or -1 and 3, do get an edge; ranks 2 and 3 do
                    // not.
                    if ((urn < 0) || (vrn < 0) || (urn == vrn)) {
                        constraintEdges.a(graph.a(u, v), true);
                    }
                }
                ec.if_();
                if (debug) break;
            }

            unlinked.a(modelToCopy);

            // sinkNode gets an empty NodeInfo and no copies entry, so getCopy never returns it.
            sinkNode = graph.try__2();
            this.infoMap.a(sinkNode, new NodeInfo());

            final y.c.g.a.a router = (y.c.g.a.a) original.if__2(j.kN).for_(original);

            // reroute edges whose end nodes have different ancestors
            if (!strict && router.long__2()) {
                // Each edge whose ends have different router.a values is moved so it joins nodes
                // at matching depths of their router.a chains.
                for (y.d.z ec = graph.int__3(); ec.do_(); ) {
                    final y.d.h e = ec.f();
                    y.d.y_2 u = getInfo(e.j()).node;
                    y.d.y_2 v = getInfo(e.h()).node;

                    final y.d.y_2 origU = router.a(u);
                    final y.d.y_2 origV = router.a(v);

                    if (origU != origV) {
                        // With no router.a value for the source, the edge is retargeted to the
                        // topmost node of the target's router.a chain. Target v with chain v→P→T
                        // moves to T. If that equals the source, the edge is deleted to avoid a
                        // loop.
                        if (origU == null) {
                            // attach the edge to the copy of the outermost ancestor of its target
                            y.d.y_2 x1 = null;
                            y.d.y_2 x0 = v;
                            do {
                                x1 = x0;
                                x0 = router.a(x0);
                                if (debug) break;


                            } while (x0 != null);
                            final y.d.y_2 x = x1;
                            y.d.y_2 target = getCopy(x);
                            if (target == null) {
                                target = createCopy(x);
                                getInfo(target).node = x;
                            }
                            if (e.j() != target) {
                                graph.if__4(e, e.j(), target);
                            } else {
                                graph.byte__3(e);
                            }

                        } else if (origV == null) {
                            // attach the edge to the copy of the outermost ancestor of its source
                            y.d.y_2 last = null;
                            y.d.y_2 x = u;
                            do {
                                last = x;
                                x = router.a(x);
                                if (debug) break;

                            } while (x != null);
                            final y.d.y_2 top = last;
                            y.d.y_2 source = getCopy(top);
                            if (source == null) {
                                source = createCopy(top);
                                getInfo(source).node = top;
                            }
                            if (e.h() != source) {
                                graph.if__4(e, source, e.h());
                            } else {
                                graph.byte__3(e);
                            }

                        } else {
                            // connect the ancestors of both end nodes that lie directly
                            // below their lowest common ancestor
                            final List path = new ArrayList();
                            path.add(u);
                            final Set uSeq = new HashSet();

                            y.d.y_2 x = origU;
                            while (x != null) {
                                path.add(x);
                                uSeq.add(x);
                                x = router.a(x);
                                if (debug) break;

                            }
                            // The trailing null is added so the climb from v below always stops,
                            // at latest when it reaches a node whose router.a value is null.
                            path.add(x);
                            uSeq.add(x);

                            x = v;
                            while (!uSeq.contains(router.a(x))) {
                                x = router.a(x);
                                if (debug) break;

                            }
                            final y.d.y_2 pathSource = x;
                            // Example: u with chain u→P→R and v with chain v→Q→R gives path [u, P,
                            // R, null]. The climb stops at Q because router.a(Q) = R lies in uSeq.
                            // The predecessor of R in path is P, so the edge becomes P→Q.
                            final y.d.y_2 pathSourcePredecessor = (y.d.y_2) path.get(path.indexOf(router.a(x)) - 1);

                            if (pathSourcePredecessor != pathSource) {
                                y.d.y_2 target = getCopy(pathSource);
                                if (target == null) {
                                    target = createCopy(pathSource);
                                    getInfo(target).node = pathSource;
                                }
                                x = getCopy(pathSourcePredecessor);
                                if (x == null) {
                                    x = createCopy(pathSourcePredecessor);
                                    getInfo(x).node = pathSourcePredecessor;
                                }

                                graph.if__4(e, x, target);
                            } else {
                                graph.byte__3(e);
                            }
                        }
                    }
                    ec.if_();
                    if (debug) break;

                }
            }
            // keep only edges and states of nodes marked by the data provider
            if (reduceEdges) {
                final y.d.k sinkOnly = original.if__2(j.kM);
                if (sinkOnly != null) {
                    // Edges are collected first and deleted after the scan so the edge cursor
                    // stays valid.
                    final List remove = new ArrayList(graph.case__3());
                    for (y.d.z ec = graph.int__3(); ec.do_(); ec.if_()) {
                        final y.d.h e = ec.f();
                        if (!sinkOnly.if_(getInfo(e.j()).node)
                                && !sinkOnly.if_(getInfo(e.h()).node)) {
                            remove.add(e);
                        }

                        if (debug) break;
                    }

                    for (int i = 0, removeSize = remove.size(); i < removeSize; i++) {
                        final y.d.h f = (y.d.h) remove.get(i);
                        graph.byte__3(f);
                        if (debug) break;
                    }


                    for (y.d.e nc = graph.b(); nc.do_(); ) {
                        final NodeInfo info = getInfo(nc.c());
                        // States survive only on nodes marked by sinkOnly; the others become
                        // unconstrained.
                        if ((info.state != 0) && !sinkOnly.if_(info.node)) {
                            info.state = 0;
                        }
                        nc.if_();
                        if (debug) break;
                    }

                }
            }

            // startRec and endRec map each long_() node to its kind-12 and kind-13 nodes; parallel
            // keeps those long_() nodes once each, in first-seen order.
            final Map startRec = new HashMap();
            final Map endRec = new HashMap();
            final List parallel = new ArrayList();
            final Set processed = new HashSet();
            // collect the nodes of kind 12 and 13 by the node they stand for
            for (y.d.e nc = original.b(); nc.do_(); ) {
                final y.d.y_2 node = nc.c();
                final a8 acc = context.a(node);

                y.d.y_2 realNode;
                boolean addNode;

                // Byte.MIN_VALUE stands in for a missing context entry so it falls into the
                // default branch.
                switch ((acc != null) ? acc.new_() : Byte.MIN_VALUE) {
                    case 12: {
                        realNode = acc.long_();

                        addNode = true;
                        List sources = (List) startRec.get(realNode);
                        if (sources == null) {
                            sources = new ArrayList();
                            startRec.put(realNode, sources);
                        }
                        sources.add(node);
                        break;
                    }
                    case 13: {
                        realNode = acc.long_();

                        addNode = true;
                        List targets = (List) endRec.get(realNode);
                        if (targets == null) {
                            targets = new ArrayList();
                            endRec.put(realNode, targets);
                        }
                        targets.add(node);
                        break;
                    }
                    default:
                        realNode = node;
                        addNode = false;
                }



                if (addNode && !processed.contains(realNode)) {
                    parallel.add(realNode);
                    processed.add(realNode);
                }
                // Every scanned node now has a copy of its real node with NodeInfo.node set,
                // including nodes that had no label data or rank.
                y.d.y_2 mappedNode = getCopy(realNode);
                if (mappedNode == null) {
                    mappedNode = createCopy(realNode);
                }
                getInfo(mappedNode).node = realNode;

                nc.if_();
                if (debug) break;

            }


            // replace the copy of each collected node by a fork and a join node
            final Map forks = new HashMap();
            final Map joins = new HashMap();

            // Each collected node's copy is split into a fork and a join. Incoming edges are
            // recreated into the fork and outgoing ones out of the join, keeping their constraint
            // flags. The fork's and join's node becomes the kind-12 and kind-13 node with the
            // smallest try_() value.
            for (int k = 0, parallelSize = parallel.size(); k < parallelSize; k++) {
                final y.d.y_2 src = (y.d.y_2) parallel.get(k);
                final y.d.y_2 start = getCopy(src);
                final NodeInfo startInfo = getInfo(start);
                final int state = startInfo.state;

                // A non-zero state is pushed down to the router.int__3 nodes before the copy is
                // replaced.
                if (state != 0) {
                    propagateState(router, router.int__3(src), startInfo.state);
                }
                final y.d.y_2 fork = graph.try__2();
                this.infoMap.a(fork, new NodeInfo());
                forks.put(src, fork);

                for (y.d.z ec = start.long_(); ec.do_(); ) {
                    final y.d.h e = ec.f();
                    final y.d.y_2 u = e.j();
                    final y.d.h ft = u.if__4(fork);
                    if (ft == null) {
                        final y.d.h fe = graph.a(u, fork);
                        constraintEdges.a(fe, constraintEdges.if_(e));
                    }
                    ec.if_();
                    if (debug) break;

                }

                int minimalIndex = Integer.MAX_VALUE;

                final List nested = (List) startRec.get(src);
                final y.d.y_2[] nestedNodes = (y.d.y_2[]) nested.toArray(new y.d.y_2[nested.size()]);
                y.d.y_2 nestedCopy = null;
                for (int l = 0; l < nestedNodes.length; l++) {
                    nestedCopy = getCopy(nestedNodes[l]);
                    // Each kind-12 node now maps to the fork in copies; any separate copy it had
                    // is given to graph.if__3.
                    copies.put(nestedNodes[l], fork);
                    if (nestedCopy != null && fork != nestedCopy) {
                        graph.if__3(nestedCopy);
                    }
                    final a8 acc = context.a(nestedNodes[l]);
                    final int endIndex = acc.try_();

                    // Example: try_() values 5, 2 and 7 make the node with 2 the fork's node.
                    if (minimalIndex > endIndex) {
                        minimalIndex = endIndex;
                        getInfo(fork).node = nestedNodes[l];
                    }


                    if (debug) break;
                }

                final y.d.y_2 join = graph.try__2();
                this.infoMap.a(join, new NodeInfo());
                joins.put(src, join);

                for (y.d.z ec = start.byte_(); ec.do_(); ) {
                    final y.d.h e = ec.f();
                    final y.d.y_2 v = e.h();
                    final y.d.h jt = v.a(join);
                    if (jt == null) {
                        final y.d.h fe = graph.a(join, v);
                        constraintEdges.a(fe, constraintEdges.if_(e));
                    }
                    ec.if_();
                    if (debug) break;

                }


                minimalIndex = Integer.MAX_VALUE;


                final List nestedEnds = (List) endRec.get(src);
                final y.d.y_2[] nestedEndNodes = (y.d.y_2[]) nestedEnds.toArray(new y.d.y_2[nestedEnds.size()]);
                for (int l = 0; l < nestedEndNodes.length; l++) {
                    nestedCopy = getCopy(nestedEndNodes[l]);
                    copies.put(nestedEndNodes[l], join);
                    if (nestedCopy != null && join != nestedCopy) {
                        graph.if__3(nestedCopy);
                    }
                    final a8 acc = context.a(nestedEndNodes[l]);
                    final int endIndex = acc.try_();

                    if (minimalIndex > endIndex) {
                        minimalIndex = endIndex;
                        getInfo(join).node = nestedEndNodes[l];
                    }

                    if (debug) break;
                }


                // fork→join keeps every predecessor of the replaced copy before every successor.
                if (fork != join && fork.if__4(join) == null) {
                    graph.a(fork, join);
                }
                if (debug) break;
            }




            for (int i = 0, parallelSize = parallel.size(); i < parallelSize; i++) {
                final y.d.y_2 src = (y.d.y_2) parallel.get(i);

                final y.d.y_2 start = getCopy(src);
                // The original copy is removed from copies and passed to graph.if__3 only after
                // all forks and joins exist, because the loops above read its edges.
                graph.if__3(start);
                copies.remove(src);

            }


            // Caches combineStates results per node, so the second call for the same node reads
            // the cached value.
            final Map deep = new HashMap();

            for (int i = 0, parallelSize = parallel.size(); i < parallelSize; i++) {

                final y.d.y_2 src = (y.d.y_2) parallel.get(i);
                int coalescedState = combineStates(src, deep, router);
                if ((coalescedState & STATE_START) != 0) {
                    // A combined state of 3 (start and end bits) marks the fork as start and the
                    // join as end.
                    getInfo((y.d.y_2) forks.get(src)).state = STATE_START;
                }
                coalescedState = combineStates(src, deep, router);
                if ((coalescedState & STATE_END) != 0) {
                    getInfo((y.d.y_2) joins.get(src)).state = STATE_END;
                }
                if (debug) break;
            }

            // add constraint edges for start and end nodes and for nodes of kind 12 and 13
            for (y.d.e nc2 = graph.b(); nc2.do_(); ) {
                final y.d.y_2 u = nc2.c();
                if (u != sinkNode) {
                    final NodeInfo i = getInfo(u);
                    byte state = i.state;
                    // sinkNode has state 0 and a null node, so every start node also gains an edge
                    // into sinkNode here.
                    if (STATE_START == state) {
                        // start nodes precede the non-start nodes
                        for (y.d.e nc3 = graph.b(); nc3.do_(); ) {
                            final y.d.y_2 v = nc3.c();
                            final NodeInfo info = getInfo(v);
                            if (STATE_START != info.state) {
                                // The edge is skipped when v's node is of kind 12 and router.if__9
                                // holds for u's node and that kind-12 node's long_(), or when v's
                                // node is of kind 1.
                                if (!isBeforePair(router, context, u, v) && !isStartInfo(info)) {
                                    y.d.h e = u.if__4(v);
                                    if (e == null) {
                                        e = graph.a(u, v);
                                    }
                                    constraintEdges.a(e, true);
                                }
                            }
                            nc3.if_();
                            if (debug) break;

                        }
                    }

                    if (STATE_END == state) {
                        // end nodes follow the non-end nodes
                        for (y.d.e nc3 = graph.b(); nc3.do_(); ) {
                            final y.d.y_2 v = nc3.c();
                            final NodeInfo info = getInfo(v);
                            if (STATE_END != info.state) {
                                if (!isAfterPair(router, context, u, v) && !isStartInfo(info)) {
                                    // An existing edge is looked up with u.a(v); if none is found
                                    // a new v→u edge is added, so non-end nodes precede u,
                                    // including sinkNode.
                                    y.d.h e = u.a(v);
                                    if (e == null) {
                                        e = graph.a(v, u);
                                    }
                                    constraintEdges.a(e, true);
                                }
                            }
                            nc3.if_();
                            if (debug) break;

                        }
                    }

                    // Fork and join copies carry a kind-12 or kind-13 node, so they are linked to
                    // the router.int__3 nodes of that node's long_() node. Nodes where
                    // router.else__3 holds link to their own fork or join; others link to their
                    // copy unless they are of kind 12 or 13. These edges are not flagged as
                    // constraints.
                    final a8 acc = context.a(getInfo(u).node);

                    if (acc != null) {

                        y.d.y_2 s = acc.long_();

                        switch (acc.new_()) {
                            case 12:
                                for (y.d.e nc3 = router.int__3(s).f(); nc3.do_(); ) {
                                    if (router.else__3(nc3.c())) {
                                        s = (y.d.y_2) forks.get(nc3.c());
                                        if (u != s && s != null && (u.if__4(s) == null)) {
                                            graph.a(u, s);
                                        }
                                    } else {
                                        final a8 tmp = context.a(nc3.c());
                                        if (tmp == null
                                                || (tmp.new_() != 12
                                                && tmp.new_() != 13)) {
                                            s = getCopy(nc3.c());
                                            if (u != s && s != null && (u.if__4(s) == null)) {
                                                graph.a(u, s);
                                            }
                                        }
                                    }
                                    nc3.if_();
                                    if (debug) break;

                                }
                                break;
                            case 13:
                                for (y.d.e nc3 = router.int__3(s).f(); nc3.do_(); ) {
                                    if (router.else__3(nc3.c())) {
                                        s = (y.d.y_2) joins.get(nc3.c());
                                        if (u != s && s != null && (u.a(s) == null)) {
                                            graph.a(s, u);
                                        }
                                    } else {
                                        final a8 accTmp = context.a(nc3.c());
                                        if (accTmp == null
                                                || (accTmp.new_() != 12
                                                && accTmp.new_() != 13)) {
                                            s = getCopy(nc3.c());
                                            if (u != s && s != null && (u.a(s) == null)) {
                                                graph.a(s, u);
                                            }
                                        }
                                    }
                                    nc3.if_();
                                    if (debug) break;

                                }
                                break;
                        }
                    }
                }
                nc2.if_();
                if (debug) break;

            }

            // a chain of extra nodes keeps the ranked nodes in the order of their ranks
            if (maxRank > 0) {
                // Example with maxRank 3: extra nodes c0→c1→c2. A rank-0 node gets n→c0, a rank-1
                // node c0→n→c1, and a rank-3 node only c2→n. Each rank therefore lies strictly
                // after the rank below it.
                final y.d.y_2[] chain = new y.d.y_2[maxRank];
                for (int n = 0; n < chain.length; n++) {
                    chain[n] = createCopy((y.d.y_2) null);
                    if (debug) break;
                    if (n > 0) {
                        graph.a(chain[n - 1], chain[n]);
                    }

                }

                for (y.d.e nc3 = original.b(); nc3.do_(); ) {
                    final y.d.y_2 n = nc3.c();
                    final int r = rank[n.e()];
                    if (r >= 0) {
                        if (r > 0) {
                            graph.a(chain[r - 1], getCopy(n));
                        }
                        if (r < chain.length) {
                            graph.a(getCopy(n), chain[r]);
                        }
                    }
                    nc3.if_();
                    if (debug) break;
                }
            }


            // Constraint edges weigh 1 and all others graph.j(); this function is handed to
            // bl.if__2 together with the graph.
            final int m = graph.j();
            bl.if__2(graph, new y.a.d() {
                public int a(Object edge) {
                    if (constraintEdges.if_(edge)) {
                        return 1;
                    }
                    return m;
                }
            });

            levels = new int[graph.new__3()];
            // Levels are computed once all edges are in place; a cyclic constraint set is rejected
            // here.
            if (!y.e.a.for_(graph, levels)) {
                throw new IllegalArgumentException("Cyclic sequence constraints!");
            }
            for (y.d.e cn0 = graph.b(); cn0.do_(); cn0.if_()) {
                // index freezes e() at this point, so later copies keep -1 and are excluded from
                // the matrix.
                getInfo(cn0.c()).index = cn0.c().e();
                if (debug) break;
            }

            double ones[] = new double[graph.case__3()];
            double dist[][] = new double[graph.new__3()][graph.new__3()];
            // a pair of nodes is reachable if its distance is finite
            Arrays.fill(ones, 1);
            // Distances are computed with unit cost on every edge; only finiteness is used
            // afterwards.
            y.e.e.a(graph, true, ones, dist);


            reachability = new boolean[dist.length][dist.length];
            for (int i = 0; i < reachability.length; i++) {
                for (int k = 0; k < reachability[i].length; k++) {
                    // A finite distance means a directed path exists from row node to column node,
                    // i.e. the row node must come first.
                    reachability[i][k] = !Double.isInfinite(dist[i][k]);
                    if (debug) break;
                }
                if (debug) return;
            }
        }

        void clearReachability() {
            // Dropped after a merge because added nodes would not fit the matrix; the query in the
            // outer class still reads this field when both indices are set.
            reachability = null;
        }

        //~ Methods ------------------------------------------------------------

        private NodeInfo getInfo(final y.d.y_2 nc) {
            return (NodeInfo) infoMap.for_(nc);
        }

        /**
         * Returns null for nodes never copied; the null key may also be present, since rank-chain
         * nodes are created through createCopy(null).
         */
        y.d.y_2 getCopy(final y.d.y_2 n) {
            return (y.d.y_2) copies.get(n);
        }

        /**
         * Replaces any earlier mapping of n and leaves node null and index -1, so callers set node
         * themselves when needed.
         */
        y.d.y_2 createCopy(final y.d.y_2 n) {
            final y.d.y_2 copy = graph.try__2();
            copies.put(n, copy);
            infoMap.a(copy, new NodeInfo());
            return copy;
        }

        /**
         * True when w's node is of kind 12 and router.if__9 holds for v's node and that kind-12
         * node's long_() node; false if either node is null.
         */
        private boolean isBeforePair(
                final y.c.g.a.a router,
                final v ctx,
                final y.d.y_2 v,
                final y.d.y_2 w) {
            final y.d.y_2 s = getInfo(v).node;
            final y.d.y_2 t = getInfo(w).node;
            boolean result = false;

            if (s != null && t != null) {
                final a8 ctxT = ctx.a(t);
                result = (ctxT != null) && (12 == ctxT.new_())
                        && router.if__9(s, ctxT.long_());
            }

            return result;
        }

        /**
         * Same test as isBeforePair for kind-13 nodes; it exempts a pair from the end-node
         * ordering edges.
         */
        private boolean isAfterPair(
                final y.c.g.a.a router,
                final v ctx,
                final y.d.y_2 v,
                final y.d.y_2 w) {
            final y.d.y_2 s = getInfo(v).node;
            final y.d.y_2 t = getInfo(w).node;
            boolean result = false;

            if (s != null && t != null) {
                final a8 ctxT = ctx.a(t);
                result = (ctxT != null) && (13 == ctxT.new_())
                        && router.if__9(s, ctxT.long_());
            }

            return result;
        }

        /**
         * Gives state to every copied node in l that still has state 0, keeping existing states.
         * Where router.else__3 holds for a node, it recurses into router.int__3 of that node using
         * the node's own effective state. Nodes without a copy pass nothing down.
         */
        private void propagateState(
                final y.c.g.a.a router,
                final y.d.x l,
                final byte state) {

            final boolean debug = j.kL;

            for (y.d.e nc = l.f(); nc.do_(); ) {
                final y.d.y_2 v = getCopy(nc.c());
                if (v != null && (getInfo(v).state == 0)) {
                    getInfo(v).state = state;
                }
                final byte effState = (v != null) ? getInfo(v).state : (byte) 0;
                if (effState != 0 && router.else__3(nc.c())) {
                    propagateState(router, router.int__3(nc.c()), effState);
                }
                nc.if_();
                if (debug) break;
            }
        }

        /**
         * ORs the states of the copies of router.try__3(n) and caches the result per n. Nodes
         * without a copy add nothing, and an empty list yields 0.
         */
        private int combineStates(
                final y.d.y_2 n,
                final Map nodeToState,
                final y.c.g.a.a router) {

            final boolean debug = j.kL;

            Integer state = (Integer) nodeToState.get(n);
            if (state == null) {
                int coalescedState = 0;
                for (y.d.e nc = router.try__3(n).f(); nc.do_(); ) {
                    final y.d.y_2 w = getCopy(nc.c());
                    if (w != null) {
                        coalescedState |= getInfo(w).state;
                    }
                    nc.if_();
                    if (debug) break;
                }
                state = new Integer(coalescedState);
                nodeToState.put(n, state);
            }

            return state.intValue();
        }
    }

    /**
     * Walks the chain lists of an ak in index order, reading the count from if_() on each hasNext
     * call.
     */
    private static final class ChainIterator implements Iterator {

        private final ak chains;
        private int index;

        ChainIterator(final ak chains) {
            this.chains = chains;
            this.index = 0;
        }

        public boolean hasNext() {
            return index < chains.if_();
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return chains.if__2(index++).a();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Iterates an array in place; remove is unsupported.
     */
    private static final class ArrayIterator implements Iterator {

        private final Object[] items;
        private int index;

        ArrayIterator(final Object[] items) {
            this.items = items;
            this.index = 0;
        }

        public boolean hasNext() {
            return index < items.length;
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return items[index++];
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
