/*
 * Answers yes/no questions about a graph, mostly by handing it to ComponentLabels,
 * BipartiteChecker, Flags or CycleChecks and returning their answer unchanged. The few tests done
 * here walk node or edge cursors directly. isRegular compares one per-node count across all nodes,
 * and isIndependentSet scans edges for a flag. The two isBipartite variants instead look for a
 * node that reaches the same neighbour twice, so their result depends on repeated neighbours.
 */
package app.graph;

public final class GraphPredicates {

    private GraphPredicates() {
    }

    public static boolean isConnected(y.d.d graph) {
        // labels is sized from graph.new__3() and created fresh on each call, so ComponentLabels
        // always receives a zeroed array.
        int[] labels = new int[graph.new__3()];
        return ComponentLabels.isConnected(graph, labels);
    }

    public static boolean isDisconnected(y.d.d graph) {
        return !isConnected(graph);
    }

    public static boolean isBipartite(y.d.d graph) {
        return BipartiteChecker.isBipartite(graph);
    }

    public static boolean isAcyclic(y.d.d graph) {
        return Flags.isAcyclic(graph);
    }

    public static boolean isPlanar(y.d.d graph) {
        return Flags.isPlanar(graph);
    }

    public static boolean isComplete(y.d.d graph) {
        return Flags.isComplete(graph);
    }

    public static boolean isRegular(y.d.d graph) {
        y.d.e nc = graph.b();
        // The first node's void_() value is the reference; an empty graph gets 0 and skips the
        // loop, so it counts as regular. The cursor is not advanced first, so the first node is
        // also compared with itself, which always matches.
        int degree = nc.do_() ? nc.c().void_() : 0;
        for (; nc.do_(); nc.if_()) {
            if (nc.c().void_() != degree) return false;
        }
        return true;
    }

    public static boolean hasCycleOfLength(y.d.d graph, int length) {
        return CycleChecks.hasCycleOfLength(graph, length);
    }

    public static boolean isBiconnected(y.d.d graph) {
        return CycleChecks.isBiconnected(graph);
    }

    public static boolean hasSelfLoop(y.d.d graph) {
        return CycleChecks.hasSelfLoop(graph);
    }

    public static boolean isStronglyConnected(y.d.d graph) {
        return CycleChecks.isStronglyConnected(graph);
    }

    public static boolean isIndependentSet(y.d.d graph) {
        int stop = Flags.value;
        boolean result = true;
        y.d.z ec = graph.int__3();
        do {
            if (!ec.do_()) break;
            y.d.h e = ec.f();
            // The method returns false at the first edge whose k() is true, and true when no edge
            // has it or there are no edges; with a nonzero Flags.value the first edge's k() value
            // is returned directly.
            result = e.k();
            if (stop != 0) return result;
            if (result) return false;
            ec.if_();
        } while (stop == 0);
        return true;
    }

    public static boolean isBipartiteOut(y.d.d graph) {
        int stop = Flags.value;
        // Each neighbour is marked with the current node's index + 1; meeting that mark again means a repeated neighbour.
        int[] seen = new int[graph.o()];
        y.d.e nc = graph.b();
        do {
            if (!nc.do_()) break;
            y.d.y_2 n = nc.c();
            int ni = n.e();
            int color = 1;
            do {
                // Because the marker changes with every node, provided n.e() differs between
                // nodes, marks left by earlier nodes never match and seen needs no clearing
                // between nodes.
                color = ni + color;
                // With a nonzero Flags.value the method returns here, reporting whether ni + 1 is
                // odd, before any neighbour is checked.
                if (stop != 0) return (color & 1) != 0;
                y.d.e out = n.for_();
                do {
                    if (!out.do_()) break;
                    int ti = out.c().e();
                    // Example: node index 3 marks with 4; if its cursor yields target index 7
                    // twice, the second visit finds seen[7] == 4 and returns false, while the same
                    // target reached from another node only overwrites the mark.
                    if (seen[ti] == color) return false;
                    seen[ti] = color;
                    out.if_();
                } while (stop == 0);
                // This break makes the enclosing do-while run exactly once per node.
                break;
            } while (stop == 0);
            nc.if_();
        } while (stop == 0);
        return true;
    }

    public static boolean isBipartiteIn(y.d.d graph) {
        int stop = Flags.value;
        // Each neighbour is marked with the current node's index + 1; meeting that mark again means a repeated neighbour.
        int[] seen = new int[graph.o()];
        y.d.e nc = graph.b();
        do {
            if (!nc.do_()) break;
            y.d.y_2 n = nc.c();
            int ni = n.e();
            int color = 1;
            do {
                color = ni + color;
                if (stop != 0) return (color & 1) != 0;
                // The check matches isBipartiteOut except that neighbours come from n.else_()
                // instead of n.for_().
                y.d.e in = n.else_();
                do {
                    if (!in.do_()) break;
                    int ti = in.c().e();
                    if (seen[ti] == color) return false;
                    seen[ti] = color;
                    in.if_();
                } while (stop == 0);
                break;
            } while (stop == 0);
            nc.if_();
        } while (stop == 0);
        return true;
    }
}
