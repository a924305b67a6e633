/*
 * Fills per-node or per-edge maps with values computed from a graph, optionally weighted, and
 * rescales such maps in place. The five apply methods share one dispatch shape: with null weights
 * they call an unweighted routine in EdgeUtils, Normalizer or Chain, otherwise the weighted twin,
 * which receives the same graph, output maps and undirected flag. The degree methods walk the node
 * cursor and write one number per node. The normalize methods rescale whatever values a map
 * already holds, so a fill must store values before they are useful.
 */
package app.graph;

public class EdgeWeightFilters {

    public static void applyNodeFilter(y.d.d graph, y.d.i out, boolean undirected, y.d.k weights) {
        if (weights == null) {
            EdgeUtils.nodeValues(graph, out, undirected);
            // Only a zero Flags.value ends the method here after the unweighted fill; any other
            // value falls through to the weighted call with weights still null, and the same holds
            // in the four apply methods below.
            if (Flags.value == 0) return;
        }
        EdgeUtils.weightedNodeValues(graph, out, weights, undirected);
    }

    public static void applyEdgeFilter(y.d.d graph, y.d.j mask, boolean undirected, y.d.k weights) {
        if (weights == null) {
            EdgeUtils.edgeValues(graph, mask, undirected);
            if (Flags.value == 0) return;
        }
        EdgeUtils.weightedEdgeValues(graph, mask, weights, undirected);
    }

    public static void applyNodeEdgeFilter(y.d.d graph, y.d.i nodeIn, y.d.j edgeOut, boolean undirected, y.d.k weights) {
        if (weights == null) {
            EdgeUtils.nodeAndEdgeValues(graph, nodeIn, edgeOut, undirected);
            if (Flags.value == 0) return;
        }
        EdgeUtils.weightedNodeAndEdgeValues(graph, nodeIn, edgeOut, weights, undirected);
    }

    public static void applyNodeCostFilter(y.d.d graph, y.d.i out, boolean undirected, y.d.k weights) {
        if (weights == null) {
            Normalizer.normalizeEdges(graph, out, undirected);
            if (Flags.value == 0) return;
        }
        Normalizer.normalizeMatrix(graph, out, weights, undirected);
    }

    public static void applyNodeAdjacency(y.d.d graph, y.d.i out, boolean undirected, y.d.k weights) {
        if (weights == null) {
            Chain.compute(graph, out, undirected);
            if (Flags.value == 0) return;
        }
        Chain.computeWeighted(graph, out, weights, undirected);
    }

    public static void accumulateDegrees(y.d.d graph, y.d.i nodeData, boolean inDegree, boolean outDegree) {
        // stop is read once per call and the loop repeats only while it is zero, so a nonzero
        // Flags.value processes at most one node.
        int stop = Flags.value;
        y.d.e nodes = graph.b();
        do {
            if (!nodes.do_()) return;
            int base = 0;
            // base is the b() count when inDegree is set, plus the do_() count when outDegree is
            // set; both flags false writes 0 for every node, and for example b()=2 and do_()=3
            // with both flags gives 5.0.
            if (inDegree) base = nodes.c().b();
            if (outDegree) base += nodes.c().do_();
            nodeData.a((Object) nodes.c(), (double) base);
            nodes.if_();
        } while (stop == 0);
    }

    public static void accumulateWeightedDegrees(y.d.d graph, y.d.i nodeData, boolean inDegree, boolean outDegree, y.d.k edgeWeights) {
        int stop = Flags.value;
        // With null weights the result is the plain count from accumulateDegrees, as if every edge
        // weighed 1.
        if (edgeWeights == null) {
            accumulateDegrees(graph, nodeData, inDegree, outDegree);
            if (stop == 0) return;
        }

        y.d.e nodes = graph.b();
        do {
            if (!nodes.do_()) return;
            // total is the sum of the weights of the edges walked from long_() and from byte_(),
            // as the flags select; for example in-edge weights 1.5 and 2.0 plus an out-edge weight
            // of 0.5 give 4.0, and a node with no listed edges gets 0.0.
            double total = 0.0;
            if (inDegree) {
                y.d.z inEdges = nodes.c().long_();
                do {
                    if (!inEdges.do_()) break;
                    total += edgeWeights.do_(inEdges.f());
                    inEdges.if_();
                } while (stop == 0);
                // A nonzero stop ends the whole method after one inner pass, before this node's
                // total is stored.
                if (stop != 0) return;
            }
            if (outDegree) {
                y.d.z outEdges = nodes.c().byte_();
                do {
                    if (!outEdges.do_()) break;
                    total += edgeWeights.do_(outEdges.f());
                    outEdges.if_();
                } while (stop == 0);
                if (stop != 0) return;
            }
            nodeData.a(nodes.c(), total);
            nodes.if_();
        } while (stop == 0);
    }

    public static void normalizeNodeValues(y.d.d graph, y.d.i nodeData) {
        int stop = Flags.value;
        // Starting below every finite double means the first value read always replaces it.
        double maxValue = -Double.MAX_VALUE;
        y.d.e nodes = graph.b();
        do {
            if (!nodes.do_()) break;
            if (nodeData.do_(nodes.c()) > maxValue) {
                maxValue = nodeData.do_(nodes.c());
            }
            nodes.if_();
        } while (stop == 0);

        // Rescaling only happens for a positive maximum, which avoids dividing by zero or flipping
        // signs; an empty graph or all values at or below 0 leaves the map untouched. Example: 2,
        // 4, 8 become 0.25, 0.5, 1.0, and a -2 beside a maximum of 4 becomes -0.5.
        if (maxValue > 0.0) {
            nodes = graph.b();
            do {
                if (!nodes.do_()) break;
                nodeData.a(nodes.c(), nodeData.do_(nodes.c()) / maxValue);
                nodes.if_();
            } while (stop == 0);
        }
    }

    public static void normalizeEdgeValues(y.d.d graph, y.d.j edgeData) {
        int stop = Flags.value;
        double maxValue = -Double.MAX_VALUE;
        y.d.z edges = graph.int__3();
        do {
            if (!edges.do_()) break;
            if (edgeData.do_(edges.f()) > maxValue) {
                maxValue = edgeData.do_(edges.f());
            }
            edges.if_();
        } while (stop == 0);

        // Edges follow the same positive-maximum rule as nodes.
        if (maxValue > 0.0) {
            edges = graph.int__3();
            do {
                if (!edges.do_()) break;
                edgeData.a(edges.f(), edgeData.do_(edges.f()) / maxValue);
                edges.if_();
            } while (stop == 0);
        }
    }
}
