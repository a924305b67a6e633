/*
 * Builds edge lists that form trees or forests over a graph, and sums values over such lists.
 * minimumSpanningTree and spanningForestEdges share a union-find pass: edges are visited in order,
 * and one is kept only when NodeUnionFind reports its ends in different sets, after which those
 * sets are joined. shortestPathTree delegates to dijkstraTree, which grows trees from a priority
 * queue of tentative distances and records the edge that last improved each node. sumEdgeValues
 * can total any of the returned lists.
 */
package app.graph;

import java.util.Arrays;

public class SpanningTrees {

    public static y.d.a shortestPathTree(y.d.d graph, y.d.k costs) {
        return dijkstraTree(graph, costs);
    }

    public static y.d.a minimumSpanningTree(y.d.d graph, y.d.k costs) {
        y.d.a result = new y.d.a();
        NodeUnionFind uf = new NodeUnionFind(graph);
        graph.o();
        graph.j();
        y.d.a edges = new y.d.a(graph.int__3());
        collectTreeEdges(edges, costs, uf, result);
        return result;
    }

    private static void collectTreeEdges(y.d.a edges, y.d.k costs, NodeUnionFind uf, y.d.a result) {
        int stop = Flags.value;
        // The list is handed y.a.w.if_(costs) before its cursor is taken; whatever order that
        // leaves is the order in which edges compete, and the first edge to join two sets wins.
        edges.a(y.a.w.if_(costs));
        y.d.z ec = edges.c();
        do {
            if (!ec.do_()) break;
            y.d.h edge = ec.f();
            y.d.y_2 a = edge.j();
            y.d.y_2 b = edge.h();
            // Skipping an edge whose ends already share a set keeps cycles out; for example, after
            // A-B and B-C are kept, an edge A-C is skipped.
            if (!uf.sameSet(a, b)) {
                result.add(edge);
                uf.union(a, b);
            }
            ec.if_();
        } while (stop == 0);
    }

    /**
     * Queue keys are path sums from the root of each tree, so each node's key is its shortest
     * known distance through already settled nodes.
     */
    public static y.d.a dijkstraTree(y.d.d graph, y.d.k costs) {
        int stop = Flags.value;
        y.d.a result = new y.d.a();
        y.a.a.p pq = new y.a.a.f(graph);
        // dist and incoming are indexed by each node's e() value and sized from graph.o().
        double[] dist = new double[graph.o()];
        Arrays.fill(dist, Double.POSITIVE_INFINITY);
        y.d.h[] incoming = new y.d.h[graph.o()];

        y.d.e nc = graph.b();
        do {
            if (!nc.do_()) break;
            y.d.y_2 n = nc.c();
            // Every node enters the queue at infinity, so a node not reached from earlier roots is
            // popped with infinite distance and starts a new tree.
            pq.a(n, dist[n.e()]);
            nc.if_();
            if (stop != 0) return result;
        } while (stop == 0);

        do {
            if (pq.for_()) return result;
            y.d.y_2 cur = pq.do_();
            int ci = cur.e();
            // A finite distance means incoming holds the edge that set it; a root adds nothing, so
            // each tree contributes one edge per non-root node.
            if (dist[ci] != Double.POSITIVE_INFINITY) {
                result.add(incoming[ci]);
            }
            // A root measures its neighbours from 0.
            double base = dist[ci] == Double.POSITIVE_INFINITY ? 0.0 : dist[ci];
            // NEGATIVE_INFINITY marks cur as settled: no later d can be smaller, so it is never
            // relaxed or re-queued.
            dist[ci] = Double.NEGATIVE_INFINITY;

            y.d.h inEdge = cur.goto_();
            do {
                if (inEdge == null) break;
                y.d.y_2 inNode = inEdge.h();
                int di = inNode.e();
                // Example: root A at 0 with a cost-3 edge to B sets dist[B] to 3; if C settles at
                // 1 with a cost-1 edge to B, then 2 < 3 lowers B's key and replaces incoming[B],
                // and B later adds that edge.
                double d = base + costs.do_(inEdge);
                if (d < dist[di]) {
                    pq.if__2(inNode, d);
                    dist[di] = d;
                    incoming[di] = inEdge;
                }
                inEdge = inEdge.i();
            } while (stop == 0);
            if (stop != 0) return result;

            // Relaxing both the inEdge and the outEdge chains lets paths use edges in either
            // direction.
            y.d.h outEdge = cur.d();
            do {
                if (outEdge == null) break;
                y.d.y_2 outNode = outEdge.j();
                int di = outNode.e();
                double d = base + costs.do_(outEdge);
                if (d < dist[di]) {
                    pq.if__2(outNode, d);
                    dist[di] = d;
                    incoming[di] = outEdge;
                }
                outEdge = outEdge.f();
            } while (stop == 0);
        } while (stop == 0);
        return result;
    }

    public static y.d.a spanningForestEdges(y.d.d graph) {
        // The keep-or-skip rule matches collectTreeEdges, but it runs over the graph.int__3()
        // order without costs, so which edges are kept depends only on that order.
        int stop = Flags.value;
        y.d.a result = new y.d.a();
        NodeUnionFind uf = new NodeUnionFind(graph);
        y.d.z ec = graph.int__3();
        do {
            if (!ec.do_()) break;
            y.d.h edge = ec.f();
            y.d.y_2 a = edge.j();
            y.d.y_2 b = edge.h();
            if (!uf.sameSet(a, b)) {
                result.add(edge);
                uf.union(a, b);
            }
            ec.if_();
        } while (stop == 0);
        return result;
    }

    public static double sumEdgeValues(y.d.a edges, y.d.k values) {
        int stop = Flags.value;
        // An empty list sums to 0.0.
        double total = 0.0;
        y.d.z ec = edges.c();
        do {
            if (!ec.do_()) break;
            total += values.do_(ec.f());
            ec.if_();
        } while (stop == 0);
        return total;
    }
}
