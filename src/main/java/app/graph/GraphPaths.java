package app.graph;

import y.util.ae;
import y.util.ag;
import y.d.a;
import y.d.ab;
import y.d.d;
import y.d.e;
import y.d.g;
import y.d.h;
import y.d.i;
import y.d.j;
import y.d.k;
import y.d.l;
import y.d.x;
import y.d.y_2;
import y.d.z;
import app.graph.ad;
import app.graph.m;

public class GraphPaths {


    /**
     * Computes a path between the start node and the end node of a graph
     *
     * @param graph: graph you want to find the path in
     * @param start: node to start the path with
     * @param end:   node to end the path with
     * @return result: a path between the start node and the end node.
     * It is an empty list if there is no path between the two nodes
     */
    public static a getPath(d graph, y_2 start, final y_2 end, boolean directed) {
        a result = new a();
        final i predEdgeMap = graph.f();

        m visitor = new m() {
            protected void a(h edge, y_2 node2) {
                predEdgeMap.a(node2, edge);
            }
        };
        visitor.int_(directed);
        visitor.for_(false);
        visitor.a(graph, start);
        h pred = (h) predEdgeMap.for_(end);
        if (pred != null) {
            result.if__4(pred);
            y_2 current = pred.for_(end);
            while ((pred = (h) predEdgeMap.for_(current)) != null) {
                current = pred.for_(current);
                result.if__4(pred);
            }
            // The walk stops at the first node without a recorded edge; if that node is not start,
            // end was not reached from start.
            if (current != start) {
                // there is no such path, so result must be cleaned
                result.clear();
            }
        }
        // Runs whether or not a path was found, so the map from graph.f() is always passed back.
        graph.a(predEdgeMap);
        return result;
    }

    /**
     * Returns a critical (longest) path of the graph. For every node the two longest
     * paths ending there are recorded; the node with the largest sum of both lengths
     * joins them into one path.
     * NB: only a single critical path is computed.
     */
    public static a getCriticalPath(d graph) {
        /***************************************************************
         *  class for storing Critical Path parameters for each node
         ***************************************************************/
        class NodeInfo {
            int distance;
            int secondDistance;

            h bestEdge;
            h secondEdge;
        }

        // ai is indexed by each node's e(), so every e() must be below new__3().
        NodeInfo[] infoArray = new NodeInfo[graph.new__3()];
        for (int i = 0; i < infoArray.length; i++) {
            infoArray[i] = new NodeInfo();
        }


        // an edge visitor that remembers the two longest ways to every node
        final NodeInfo[] ai = infoArray;
        m visitor = new m() {

            protected void a(h edge, y_2 target) {
                // the opposite node of the edge
                y_2 opp = edge.for_(target);

                // the NodeInfo objects of the adjacent nodes
                NodeInfo opplm = ai[opp.e()];
                NodeInfo landmark = ai[target.e()];

                // if the distance with edge is bigger than the current best
                if (landmark.distance + 1 > opplm.distance) {
                    // Demote the old best before overwriting it: with best 3 via e1 and a new 5
                    // via e2, second becomes 3 via e1 and best becomes 5 via e2.
                    opplm.secondDistance = opplm.distance;
                    opplm.secondEdge = opplm.bestEdge;

                    opplm.distance = landmark.distance + 1;
                    opplm.bestEdge = edge;
                } else if (landmark.distance + 1 > opplm.secondDistance) {
                    opplm.secondDistance = landmark.distance + 1;
                    opplm.secondEdge = edge;
                }
            }
        };

        visitor.int_(false);
        visitor.do_(graph);

        // find the sum of sp and second sp distances on every node
        // of the graph and keep the one with the max value
        int max = -1;
        y_2 critical = null;
        e nca = graph.b();
        while (nca.do_()) {
            y_2 n = nca.c();
            NodeInfo ni = ai[n.e()];
            if (ni.distance + ni.secondDistance > max) {
                max = ni.distance + ni.secondDistance;
                critical = n;
            }
            nca.if_();
        }

        // add all critical nodes w/ their edges to a path
        // start on first SP edge
        a path = new a();
        y_2 node = critical;
        h edge = ai[node.e()].bestEdge;
        while (edge != null) {
            path.do_(edge);
            node = edge.for_(node);
            edge = ai[node.e()].bestEdge;
        }

        // continue now on second SP edges
        node = critical;
        edge = ai[node.e()].secondEdge;
        while (edge != null) {
            path.int_(edge);
            node = edge.for_(node);
            // After the first step this walk also follows bestEdge; secondEdge is used only at the
            // critical node.
            edge = ai[node.e()].bestEdge;
        }
        return path;
    }


    /***************************************************
     * Calls getMinimumSpanningTree with a cost of 1 for every edge.
     *
     * @param graph: graph in which the path should be computed
     * @return EdgeList representation of the path
     ***************************************************/
    public static a getSpanningTree(d graph) {
        return getMinimumSpanningTree(graph, new ag() {
            public int a(Object item) {
                return 1;
            }
        });
    }


    /**
     * Returns the path with the highest total cost through the graph.
     *
     * @param graph: graph in which the path should be computed
     * @param edgeCosts: DataProvider of edge costs
     * @return EdgeList representation of the path
     * <p>
     * A dummy source is connected to all nodes without incoming edges and all nodes
     * without outgoing edges are connected to a dummy target. Then the distances are
     * propagated node by node, keeping the largest one.
     */
    public static a getMinimumSpanningTree(d graph, k edgeCosts) {
        if (graph.case__3() == 0)
            return new a();


        y_2 source = graph.try__2();
        y_2 target = graph.try__2();

        // the parent node map
        i parents = graph.f();
        i distances = graph.f();

        // costs map for the edges
        j costs = graph.t();

        z ec = graph.int__3();
        while (ec.do_()) {
            costs.a(ec.f(), edgeCosts.a(ec.f()));
            ec.if_();
        }

        // The loop below skips target, so its distance is set here; every node but source starts
        // at -1.
        distances.a(target, -1);
        e nc = graph.b();
        while (nc.do_()) {
            y_2 n = nc.c();
            if (n != source && n != target) {
                distances.a(n, -1);
                // Nodes with b() == 0 are linked from source and nodes with do_() == 0 to target,
                // at cost 0, so these links change no sum.
                if (n.b() == 0)
                    costs.a(graph.a(source, n), 0);
                if (n.do_() == 0)
                    costs.a(graph.a(n, target), 0);
            }
            nc.if_();
        }

        x queue = y.e.a.a(graph);

        // propagate the distances
        while (!queue.isEmpty()) {
            // Each node's distance is read once, when it leaves the queue, so the result is the
            // largest only if the queue yields every node after all nodes with edges into it.
            y_2 n = queue.g();
            int d = distances.a(n);
            ec = n.byte_();
            while (ec.do_()) {
                h e = ec.f();
                y_2 opp = e.h();
                int oppDist = distances.a(opp);
                // Keeps the larger sum, so distances grow toward the longest route: with d = 3,
                // cost 2 and oppDist -1, opp becomes 5 and its parent edge becomes e.
                if (d + costs.a(e) > oppDist) {
                    distances.a(opp, d + costs.a(e));
                    parents.a(opp, e);
                }
                ec.if_();
            }
        }

        a result = new a();
        y_2 act = ((h) parents.for_(target)).j();
        while (act != source) {
            h e = (h) parents.for_(act);
            act = e.j();
            // Edges out of source are skipped, and the walk began at the j() end of target's
            // parent edge, so no edge touching source or target is put into result.
            if (act == source) continue;
            result.do_(e);
        }

        //dispose all maps and nodes.
        graph.if__3(source);
        graph.if__3(target);
        graph.a(distances);
        graph.a(parents);
        graph.a(costs);

        return result;
    }

    // checks whether end can be reached from start using only edges of edgeSet,
    // visiting the nodes in the order of the given list
    public static boolean canReach(d graph, x startNodes, y_2 start, y_2 end, j edgeSet) {
        i rb = graph.f();
        e nca = graph.b();
        while (nca.do_()) {
            rb.a(nca.c(), false);
            nca.if_();
        }
        // Only marked nodes pass the mark on, and each node is looked at once in list order, so a
        // node must come after the nodes that reach it. If start is not in startNodes nothing
        // spreads, and the result is true only when end is start.
        rb.a(start, true);

        e nc = startNodes.f();
        loop:
        while (nc.do_()) {
            y_2 n = nc.c();
            // Stops at end, since its own outgoing edges cannot change rb.if_(end).
            if (n.equals(end)) {
                break loop;
            }

            if (rb.if_(n)) {
                z ec = n.byte_();
                while (ec.do_()) {
                    h e = ec.f();
                    if (edgeSet.if_(e)) {
                        rb.a(e.h(), true);
                    }
                    ec.if_();
                }
            }
            nc.if_();
        }

        boolean result = rb.if_(end);
        graph.a(rb);
        return result;
    }


    // propagates the largest distance from start along the included edges
    public static void computeShortestDistances(d graph, y_2 start, j edgeWeights,
                                                i distances, j include) {
        x queue = y.e.a.a(graph);

        // init distances
        for (e nc = queue.f(); nc.do_(); nc.if_()) {
            // -100.0 marks nodes not yet reached; such nodes still pass -100 plus the edge weight
            // on to their successors. Every entry of the caller's distances map is overwritten
            // here.
            distances.a(nc.c(), -100.0);
        }
        distances.a(start, 0.0);

        // propagate distances
        for (e column = queue.f(); column.do_(); column.if_()) {
            y_2 node = column.c();
            double dist = distances.do_(node);
            for (z topEdges = node.byte_(); topEdges.do_(); topEdges.if_()) {
                h edge = topEdges.f();
                if (include.if_(edge)) {
                    if (dist + edgeWeights.do_(edge) > distances.do_(edge.h()))
                        distances.a(edge.h(), dist + edgeWeights.do_(edge));
                }
            }
        }
    }

    /**
     * Marks all nodes that can be reached from the given root
     * by following outgoing edges.
     */
    private static void markDescendants(y_2 root, boolean[] alreadyReached) {
        // Nodes are marked before they are queued, so each is queued and expanded at most once.
        // Every node's e() must be below the array length.
        alreadyReached[root.e()] = true;

        x list = new x();
        list.if__4(root);
        while (!list.isEmpty()) {
            y_2 n = list.g();
            for (h edge = n.c(); edge != null; edge = edge.m()) {
                y_2 target = edge.h();
                int index = target.e();
                if (!alreadyReached[index]) {
                    alreadyReached[index] = true;
                    list.if__4(target);
                }
            }
        }
    }

    private static void markAncestors(y_2 root, boolean[] alreadyReached) {
        alreadyReached[root.e()] = true;

        x list = new x();
        list.if__4(root);
        while (!list.isEmpty()) {
            y_2 n = list.g();
            for (h edge = n.int_(); edge != null; edge = edge.l()) {
                y_2 source = edge.j();
                int index = source.e();
                if (!alreadyReached[index]) {
                    alreadyReached[index] = true;
                    list.if__4(source);
                }
            }
        }
    }

    /**
     * Marks all edges that occur in at least one path from given source node to given
     * target node.
     */
    public static final void markEdgesOnPaths(d g, y_2 source, y_2 target, j select) {
        boolean[] fromSource = new boolean[g.o()];
        markDescendants(source, fromSource);
        boolean[] toTarget = new boolean[g.o()];
        markAncestors(target, toTarget);

        for (z ec = g.int__3(); ec.do_(); ec.if_()) {
            h e = ec.f();
            // An edge is selected when its j() end is reached from source and its h() end reaches
            // target. Every edge is written, so earlier true values are cleared.
            select.a(e, fromSource[e.j().e()] && toTarget[e.h().e()]);

        }
    }

    // collects chains, i.e., paths containing only nodes of degree 2.
    // the result is an array of EdgeList objects.
    public static a[] getChains(d graph, boolean directedPaths) {
        ab resultList = new ab();

        i visited = ae.if_(new boolean[graph.o()]);

        for (e nc = graph.b(); nc.do_(); nc.if_()) {
            y_2 node = nc.c();
            if (visited.if_(node)) {
                continue;
            }

            a currentList = new a();
            if (isSimpleNode(node, directedPaths)) {
                // we have a node that has either undirected degree 2 or directed
                // degree 1 for both in- and out degree
                visited.a(node, true);
                h predEdge, succEdge;
                predEdge = succEdge = getOtherEdge(node, null);
                if (!predEdge.k()) {
                    succEdge = getOtherEdge(node, predEdge);
                    y_2 current = predEdge.for_(node);
                    currentList.do_(predEdge);
                    // Stops at a node that is not simple or already visited, so a chain that
                    // closes into a cycle ends when the walk gets back to node.
                    while (isSimpleNode(current, directedPaths) && !visited.if_(current)) {
                        visited.a(current, true);
                        // take the successor edge
                        predEdge = getOtherEdge(current, predEdge);
                        currentList.do_(predEdge);
                        current = predEdge.for_(current);
                    }
                    if (current != node) {
                        currentList.int_(succEdge);
                    }
                    // The walk now goes from node the other way, starting with succEdge.
                    current = succEdge.for_(node);
                    while (isSimpleNode(current, directedPaths) && !visited.if_(current)) {
                        visited.a(current, true);

                        // take the successor edge
                        succEdge = getOtherEdge(current, succEdge);
                        currentList.int_(succEdge);
                        current = succEdge.for_(current);
                    }
                }
            }
            // Nodes that are not simple, or were already visited, yield no list.
            if (currentList.size() > 0) {
                resultList.add(currentList);
            }
        }

        a[] result = new a[resultList.size()];
        resultList.toArray(result);
        return result;
    }

    static final boolean isSimpleNode(y_2 node, boolean directed) {
        if (directed) {
            return node.b() == 1 && node.do_() == 1;
        } else {
            return node.void_() == 2;
        }
    }

    static final h getOtherEdge(y_2 node, h knownEdge) {
        h result = node.d();
        if (result != null && result != knownEdge) {
            return result;
        }

        result = node.goto_();
        if (result != null && result != knownEdge) {
            return result;
        }

        result = node.c();
        if (result != null && result != knownEdge) {
            return result;
        }

        result = node.int_();
        if (result != null && result != knownEdge) {
            return result;
        }

        // Reached only when none of d(), goto_(), c() and int_() gives an edge other than
        // knownEdge.
        throw new IllegalStateException("otherEdge failed");
    }





    public static a[] getPaths(d graph, y_2 start, y_2 end, boolean findAllPaths) {
        return ad.a(graph, start, end, findAllPaths, null);
    }

    public static g getSinglePath(d graph, y_2 start, y_2 end, boolean directedPaths) {
        return ad.if_(graph, start, end, directedPaths);
    }

    public static a[] getPathsWith(d graph, y_2 start, y_2 end, boolean findAllPaths, y.a.h filter) {
        return ad.a(graph, start, end, findAllPaths, filter);
    }

    // returns the nodes of the given edge path in their order along the path
    public static x getNodePath(a el) {
        x result = new x();

        if (el.isEmpty()) {
            return result;
        }
        l hndl = el.else_();
        h edge = (h) hndl.a();


        if (el.size() > 1) {
            l next = hndl.do_();
            h nextEdge = (h) next.a();
            y_2 current;
            // The first edge is oriented by the end it shares with the second edge, so that shared
            // end is listed second: if edge.j() is also an end of nextEdge, the list starts
            // edge.h(), edge.j().
            if (edge.j() == nextEdge.j() || edge.j() == nextEdge.h()) {
                result.add(edge.h());
                result.add(edge.j());
                current = edge.j();
            } else {
                result.add(edge.j());
                result.add(edge.h());
                current = edge.h();
            }

            // Starts at the second edge; each step adds the far end of the edge seen from current,
            // so the edges must be consecutive and share ends.
            while (next != null) {
                edge = (h) next.a();

                current = edge.for_(current);
                result.add(current);
                next = next.do_();
            }
        } else {
            // Here we come if the path consists of only one edge
            result.add(edge.j());
            result.add(edge.h());
        }
        return result;
    }
}
