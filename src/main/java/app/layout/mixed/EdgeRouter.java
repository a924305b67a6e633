/*
 * Groups the edges around each node into chains that run between labeled edges, and records for
 * each chain how far apart the sides of its two end edges are, plus a fixed cost. routeEdges first
 * assigns every unassigned labeled edge through the context. For each node it then picks a
 * starting edge and lets collectChain reduce the node's cyclic edge order to the boundaries of
 * equal-label runs. It walks the cursor from boundary to boundary, using computeDistance to
 * compare sides. setContext and setLabeler must be called before routeEdges, since it reads graph,
 * context and labeler.
 */
package app.layout.mixed;

import y.base.ChainList;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import app.layout.edgelabel.LabelLayouter;
import y.layout.orthogonal.edgelabel.Side;
import y.layout.orthogonal.mixed.partition.EdgePartition;
import y.layout.orthogonal.stage.ChainEntry;

/**
 * Builds for every node the chains of edges between its labeled edges,
 * together with their side distance and cost.
 */
public class EdgeRouter {
    protected Graph graph;
    protected LabelLayouter context;
    protected EdgePartition labeler;

    protected static final int SIDE_NONE = -1;
    protected static final int SIDE_ZERO = 0;
    protected static final int SIDE_ONE = 1;
    protected static final int SIDE_TWO = 2;
    protected static final int SIDE_THREE = 3;

    public void setContext(LabelLayouter context) {
        this.context = context;
        graph = context.getGraph();
    }

    public void setLabeler(EdgePartition labeler) {
        this.labeler = labeler;
    }

    /**
     * Stores one ChainList per node in nodeMap; a node without a starting edge gets an empty list.
     */
    public void routeEdges(NodeMap nodeMap) {
        // The loops below, and those in collectChain and computeDistance, stop early when
        // LoopGuard.mode is nonzero.
        int mode = LoopGuard.mode;

        Edge[] edgeArr = graph.getEdgeArray();
        for (int ix = 0;; ++ix) {
            if (ix >= edgeArr.length) {
                break;
            }

            Edge edge = edgeArr[ix];
            if (mode != 0)
                break;
            // Labeled edges are assigned before any chain is built; edges already assigned or
            // without a label are left as they are.
            if (!context.isAssigned(edge) && context.getLabel(edge) != null) {
                context.assign(edge);
            }
            if (mode != 0)
                break;
        }

        // Collect the edge chains around every node
        NodeCursor nodes = graph.nodes();
        for (;;) {

            if (!nodes.ok())
                break;

            Node node = nodes.node();
            // The starting edge is the labeler's first edge, else its last edge, else, for a
            // flexible node only, the first edge in the node's own order that has a label.
            Edge labelEdge = labeler.getFirstEdge(node);
            Edge edge;

            search:
            for (;;) {

                Edge lastEdge = labeler.getLastEdge(node);
                edge = null;
                if (labelEdge != null) {
                    edge = labelEdge;
                    break;
                }
                if (lastEdge != null) {
                    edge = lastEdge;
                    break;
                }

                if (!context.isFlexible(node))
                    break;

                // Fall back to the first labeled edge of the node
                EdgeCursor edges = node.edges();
                do {

                    if (!edges.ok())
                        break;

                    Edge nodeEdge = edges.edge();
                    if (mode != 0)
                        continue search;
                    if (context.getLabel(nodeEdge) != null) {
                        // Only the first labeled edge is kept, though the cursor still runs to the
                        // end of the node's edges.
                        if (edge == null)
                            edge = edges.edge();
                    }

                    edges.next();
                } while (mode == 0);
                break;
            }

            ChainList chainList = new ChainList();

            process:
            {
                // With no starting edge the node still receives an empty ChainList.
                if (edge != null) {

                    // Move to the chosen edge, then walk the chains between
                    // the collected edges around the node
                    EdgeCursor edges = node.edges();
                    seekEdge(edges, edge);

                    // The collected edges begin and end with the starting edge, so consecutive
                    // pairs (prior, next) cover the whole cycle around the node, and each boundary
                    // edge is shared by two chains.
                    EdgeCursor nodeChain = collectChain(edges).cursor();
                    Edge priorEdge = nodeChain.edge();
                    nodeChain.next();

                    // Puts the cursor back on the starting edge, so the first chain begins where
                    // the cursor stands.
                    seekEdge(edges, edge);
                    chains:
                    while (nodeChain.ok()) {

                        Edge current = priorEdge;
                        priorEdge = nodeChain.edge();
                        ChainEntry chainEntry = new ChainEntry();
                        if (mode != 0)
                            break process;

                        // Capture all edges up to the next collected edge
                        chainEntry.add(edges.edge());
                        scan:
                        for (;;) {

                            edges.cyclicNext();
                            chainEntry.add(edges.edge());

                            int side;
                            do {
                                if (edges.edge() != priorEdge)
                                    continue scan;
                                // Compares the side of the chain's first edge with that of its
                                // last; the starting edge is passed so that a chain closing back
                                // on it can be told apart.
                                side = computeDistance(current, priorEdge, edge);
                                chainEntry.addDistance(side);
                            } while (mode != 0);

                            cost:
                            {
                                // Cost per chain is 500 for a flexible node whose distance is 0, 0
                                // for any other flexible case, and 5000 for a node that is not
                                // flexible.
                                if (context.isFlexible(node)) {
                                    if (side == 0) {
                                        chainEntry.add(new Integer(500));
                                        if (mode == 0)
                                            break cost;
                                    }
                                    chainEntry.add(new Integer(0));
                                    if (mode == 0)
                                        break cost;
                                }
                                chainEntry.add(new Integer(5000));
                            }

                            chainList.add(chainEntry);
                            nodeChain.next();
                            if (mode != 0)
                                break chains;
                            break;
                        }
                    }
                }

                nodeMap.set(node, chainList);
                nodes.next();
            }

            if (mode != 0)
                return;
        }
    }

    /**
     * Walks the cursor once around from its current edge, skipping unlabeled edges, and keeps the
     * first and last edge of each run of consecutive labeled edges with equal labels; the start
     * edge is added at both ends. Example: e0(A), e1(none), e2(A), e3(B), e4(B), e5(A) gives e0,
     * e2, e3, e4, e5, e0. Labels are compared with equals on runStart's label, so the start edge
     * needs a non-null label. The cursor ends back on the start edge.
     */
    private EdgeList collectChain(EdgeCursor edges) {
        int mode = LoopGuard.mode;
        EdgeList chain = new EdgeList();

        Edge edge = edges.edge();
        chain.add(edge);
        edges.cyclicNext();

        // Last labeled edge seen and first edge of the current label run
        Edge lastEdge = edge;
        Edge runStart = edge;

        while (edges.edge() != edge) {
            Edge nextEdge = edges.edge();
            String label = context.getLabel(nextEdge);

            if (mode != 0)
                return chain;

            if (label != null) {
                if (!context.getLabel(runStart).equals(label))
                {
                    // A run of a single edge is added only once, as its start.
                    if (lastEdge != runStart)
                        chain.add(lastEdge);

                    chain.add(nextEdge);
                    runStart = nextEdge;
                }

                lastEdge = nextEdge;
            }

            edges.cyclicNext();

            if (mode != 0)
                break;
        }

        // Closes the final run the same way; it is not merged with the first run even when both
        // share a label, as with e5 and e0.
        if (lastEdge != runStart)
            chain.add(lastEdge);

        chain.add(edge);
        return chain;
    }

    /**
     * Advances the cursor cyclically to stopEdge, returning at once if it is already there; a full
     * turn without finding it throws IllegalArgumentException.
     */
    private void seekEdge(EdgeCursor edges, Edge stopEdge) {
        Edge startEdge = edges.edge();
        for (;;) {

            if (edges.edge() == stopEdge)
                break;

            edges.cyclicNext();
            if (edges.edge() == startEdge)
                throw new IllegalArgumentException("edge is not in EdgeCursor");
        }
    }

    /**
     * Counts the next() steps needed to turn priorEdge's side into current's side, minus one: one
     * step gives 0 and two steps give 1. Equal sides give -1, except that a chain ending on
     * stopEdge gives 3. For example, a node with a single edge yields one chain from that edge to
     * itself with distance 3.
     */
    private int computeDistance(Edge current, Edge priorEdge, Edge stopEdge) {
        int mode = LoopGuard.mode;
        int distance = -1;
        Side side1 = context.getSide(current);
        Side side2 = context.getSide(priorEdge);

        while (side1 != side2) {
            side2 = side2.next();
            ++distance;

            if (mode != 0)
                return distance;
        }

        if (distance == -1)
        {
            if (priorEdge == stopEdge)
                distance = 3;

        }

        return distance;
    }
}
