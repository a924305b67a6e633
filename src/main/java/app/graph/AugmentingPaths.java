package app.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ElementCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.Filter;
import y.util.GraphFactory;

final class AugmentingPaths
{
    /**
     * @return an array of <code>EdgeList</code>s describing the paths from
     * <code>source</code> to <code>target</code> in <code>g</code>.
     * If <code>pathCondition</code> is not <code>null</code>, only paths accepted by it are returned.
     */
    static EdgeList[] findPaths(
        final Graph g,
        final Node source,
        final Node target,
        final boolean directed,
        final Filter pathCondition)
    {
        final ArrayList pathList = new ArrayList();

        // Each path from current() is its own copy, so the collected lists stay valid as the
        // cursor moves on. All paths are held at once, and their number can grow exponentially
        // with the graph size.
        for (final ElementCursor ec = new PathIterator(g, source, target, directed, pathCondition); ec.hasNext(); ec.advance()) {
            pathList.add(ec.current());
        }

        return (EdgeList[]) pathList.toArray(new EdgeList[pathList.size()]);
    }

    static ElementCursor createIterator(
        final Graph g,
        final Node source,
        final Node target,
        final boolean directed)
    {
        return new PathIterator(g, source, target, directed, null);
    }

    /**
     * Marks the edges that the path search skips: if directed is true, the edges outside
     * the strongly connected component shared by source and target, otherwise
     * the edges that share no component with an edge of a shortest path.
     */
    static DataProvider markEdges(final Graph g, final Node source, final Node target, final boolean directed)
    {
        // One flag per edge, indexed by edge index and false by default. The search skips edges
        // whose flag is set to true.
        final EdgeMap inputCrossingEdge = GraphFactory.createEdgeMap(new boolean[g.edgeCount()]);

        if (directed) {
            markCrossingEdges(g, source, target, inputCrossingEdge);
            return inputCrossingEdge;
        }

        markUniqueEdges(g, source, target, inputCrossingEdge);
        return inputCrossingEdge;
    }

    /**
     * Marks all edges unless source and target lie in the same strongly connected
     * component (computed with an additional edge from target to source) and
     * both end nodes of the edge belong to that component.
     */
    private static void markCrossingEdges(
        final Graph g,
        final Node source,
        final Node target,
        final EdgeMap inputCrossingEdge)
    {
        // The temporary edge from target back to source joins every node on a directed
        // source-to-target path into one component with both ends.
        final Edge sourceLoop = g.createEdge(target, source);
        final NodeMap inputNodeCutID = GraphFactory.createNodeMap(new int[g.nodeCount()]);

        Flags.stronglyConnectedComponents(g, inputNodeCutID);
        // Removed before the edge loop, so the loop never sees it and the flag map, sized before
        // the edge existed, is never asked for it.
        g.removeEdge(sourceLoop);

        final int sourceComponent = inputNodeCutID.getInt(source);
        final int targetComponent = inputNodeCutID.getInt(target);

        int result = 0;

        for (final EdgeCursor ec = g.edges(); ec.hasNext();) {
            final Edge e = ec.edge();

            // Different components mean no directed path exists, so every edge is marked and the
            // search yields nothing. Example: with edges s->a, a->t and b->s, only s, a and t
            // share a component, so b->s is marked.
            if (targetComponent != sourceComponent
                    || inputNodeCutID.getInt(e.source()) != sourceComponent
                    || inputNodeCutID.getInt(e.target()) != sourceComponent) {
                inputCrossingEdge.setBool(e, true);
            }

            if (inputCrossingEdge.getBool(e)) {
                ++result;
            }

            ec.advance();
        }
    }

    /**
     * Marks all edges in <code>g</code> that share no biconnected component with an edge of
     * a shortest path from <code>source</code> to <code>target</code> in the not directed regard.
     */
    private static void markUniqueEdges(
        final Graph g,
        final Node source,
        final Node target,
        final EdgeMap inputCrossingEdge)
    {
        final EdgeMap edgeComponent = GraphFactory.createEdgeMap(new int[g.edgeCount()]);
        Flags.biconnectedComponents(g, edgeComponent);

        //regard the undirected case of shortest paths from s to t in g
        //and collect the components of its edges.
        final EdgeList shortestPathEdges;

        // A shortest path from a node to itself is empty, so the edges at source are used instead.
        // A source with no edges leaves the set empty.
        if (target == source) {
            shortestPathEdges = new EdgeList(source.edges());
        } else {
            shortestPathEdges = GraphPaths.getPath(g, source, target, false);
        }

        // If this set stays empty, every edge in the graph gets marked.
        final Set shortestPathEdgesComponents = new HashSet();

        for (final EdgeCursor ec = shortestPathEdges.edges(); ec.hasNext();) {
            shortestPathEdgesComponents.add(new Integer(edgeComponent.getInt(ec.edge())));

            ec.advance();
        }

        int result = 0;

        for (final EdgeCursor ec = g.edges(); ec.hasNext();) {
            final Edge e = ec.edge();

            if (!shortestPathEdgesComponents.contains(new Integer(edgeComponent.getInt(e)))) {
                inputCrossingEdge.setBool(e, true);
            }

            if (inputCrossingEdge.getBool(e)) {
                ++result;
            }

            ec.advance();
        }
    }

    static class PathIterator implements ElementCursor
    {
        final Graph graph;
        final Node source;
        final Node target;
        final boolean directed;
        EdgeList currentPath;

        private EdgeList pathEdges; // edges on current path
        private NodeList nodeStack; // nodes on current path
        private NodeMap visitedNodes; // identifies nodes that are on the current path
        private NodeMap nodeEdges; // maintains positions of iteration for all nodes

        // edges marked here are skipped by the search
        private DataProvider edgeFilter;

        // Used to determine whether a valid path becomes an output path.
        private Filter pathCondition;

        PathIterator(
            final Graph g,
            final Node source,
            final Node target,
            final boolean directed,
            final Filter pathCondition) {
            if (g == null || source == null || target == null) {
                throw new IllegalArgumentException("Arguments need to be non-null");
            } else {
                // The skip flags are computed once here and shared by every path this iterator
                // yields.
                edgeFilter = AugmentingPaths.markEdges(g, source, target, directed);
                graph = g;
                this.source = source;
                this.target = target;
                this.directed = directed;
                this.pathCondition = pathCondition;
                initialize();
            }
        }

        /**
         * Restarts the search from source and moves to the first path, so hasNext is valid right
         * after construction.
         */
        public void initialize()
        {
            visitedNodes = GraphFactory.createNodeMap(new boolean[graph.nodeCount()]);
            nodeEdges = GraphFactory.createNodeMap(new EdgeCursor[graph.nodeCount()]);

            for (final NodeCursor nc = graph.nodes(); nc.hasNext(); nc.advance()) {
                final Node n = nc.node();
                // Each node keeps its own live cursor, so after backtracking the search resumes
                // where it left off at that node. Directed searches follow only outgoing edges.
                nodeEdges.set(n, directed ? n.outEdges() : n.edges());
            }

            nodeStack = new NodeList();

            // Source is marked from the start, so no path passes back through it.
            visitedNodes.setBool(source, true);
            nodeStack.push(source);
            pathEdges = new EdgeList();

            // move the iterator to a first path
            currentPath = findNextPath();
        }

        public void advance()
        {
            // move the iterator to the next path,
            // or null if there is no more path
            currentPath = findNextPath();
        }

        /**
         * Iterative depth-first search. The stack holds the nodes of the current path except the
         * one being expanded, and pathEdges holds the edges leading to it. Returns a copy of the
         * next path, or null once the source's edges are exhausted; after that, every call returns
         * null.
         */
        private EdgeList findNextPath()
        {
            while (!nodeStack.isEmpty()) {
                Node curNode = nodeStack.pop();
                EdgeCursor outEdges = (EdgeCursor) nodeEdges.get(curNode);

                while (outEdges.hasNext()) {
                    final Edge currentEdge = outEdges.edge();

                    if (edgeFilter == null || !edgeFilter.getBool(currentEdge)) {
                        Node targetNode = currentEdge.opposite(curNode);

                        // Target is never marked or expanded, so every path ends at its first
                        // visit to target.
                        if (targetNode == target) {
                            // When source equals target, this rejects the edge just taken so it
                            // cannot lead straight back to the start as a cycle.
                            if (source != target || pathEdges.isEmpty() || currentEdge != pathEdges.lastEdge()) {
                                pathEdges.add(currentEdge);
                                // Advanced before returning, so the next call resumes with the
                                // following edge instead of yielding this path again.
                                outEdges.advance();

                                if (pathCondition == null || pathCondition.accept(pathEdges)) {
                                    // curNode goes back on the stack so the next call continues
                                    // expanding it.
                                    nodeStack.push(curNode);

                                    final EdgeList result = new EdgeList(pathEdges);
                                    pathEdges.popLast();

                                    return result;
                                } else {
                                    pathEdges.popLast();
                                    // The cursor was already advanced, so the advance at the loop
                                    // end must be skipped.
                                    continue;
                                }
                            }
                        }

                        // Nodes already on the path are skipped, so only simple paths are
                        // produced.
                        if (!visitedNodes.getBool(targetNode)) {
                            visitedNodes.setBool(targetNode, true);
                            nodeStack.push(curNode);
                            pathEdges.add(currentEdge);

                            curNode = targetNode;
                            // The parent's cursor is advanced before descending, so backtracking
                            // to the parent resumes with its next edge.
                            outEdges.advance();
                            outEdges = (EdgeCursor) nodeEdges.get(curNode);
                            continue;
                        }
                    }

                    outEdges.advance();
                }

                // Drops the edge that led into the exhausted node. The source has no such edge.
                if (!pathEdges.isEmpty()) {
                    pathEdges.removeCell(pathEdges.lastCell());
                }

                // The node is unmarked and rewound so later paths may pass through it and scan all
                // its edges again.
                visitedNodes.setBool(curNode, false);
                outEdges.initialize();
            }

            // no more paths in the graph
            return null;
        }

        public Object current()
        {
            return currentPath;
        }

        public boolean hasNext()
        {
            // currentPath is null once no more path exists
            return currentPath != null;
        }

        public int countPaths()
        {
            int result = 0;

            // A fresh iterator leaves this one's position untouched. It has no path condition, so
            // the count can exceed the number of paths this iterator yields.
            for (final ElementCursor ec = new PathIterator(graph, source, target, directed, null); ec.hasNext(); ec
                    .advance()) {
                ++result;
            }

            return result;
        }

        // unsupported operations

        /**
         * This operation is not supported in this iterator.
         */
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * This operation is not supported in this iterator.
         */
        public void reset()
        {
            throw new UnsupportedOperationException();
        }
    }
}
