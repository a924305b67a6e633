package com.miretra.foundation.graph.layering;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.FeedbackEdgeFinder;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.copy.CopiedEdge;
import com.miretra.foundation.graph.copy.CopiedNode;
import com.miretra.foundation.graph.copy.GraphCopy;
import com.miretra.util.sort.Sorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A graph with every node assigned to a {@link LayeredGraph.Rank}.
 */
public class LayeredGraph extends GraphCopy {

    protected Rank[] ranks;

    protected LayeredGraph(CollabGraph original) {
        super(original);
    }

    /**
     * Create a graph using the node ranking algorithm to place nodes into ranks.
     * 
     * @param original
     *            the original graph. During this algorithm, the graph is copied
     *            into this object and nodes are manipulated heavily.
     * @param finder
     *            the tool which will aid in breaking cycles in the original
     *            graph to create an earlier ordering.
     */
    public LayeredGraph(CollabGraph original, FeedbackEdgeFinder finder) {
        // The overrides below make every node a LayerNode and every edge a LayerEdge, so the casts
        // in this class hold.
        this(original);

        // break cycles
        Edge[] fes = finder.findFeedbackEdges(this);
        // Feedback edges are removed only while ranks are built and are attached again at the end.
        for (int i = 0; i < fes.length; i++)
            fes[i].detach();

        // now set up ranks

        List li = new ArrayList();
        boolean remains = false;
        List sinks;

        // Eligible nodes are gathered in a full pass before Rank marks them placed, so a node
        // whose predecessor joins this rank waits for the next one. Rank 0 holds nodes with no
        // incoming edges.
        do {
            sinks = new ArrayList();
            remains = false;

            // collector up nodes that can be assigned
            NodeIterator nodes = nodeIterator();
            while (nodes.hasNext()) {
                LayerNode node = (LayerNode) nodes.next();
                if (node.isPlaced())
                    continue;
                remains = true;
                if (node.isSink())
                    sinks.add(node);
            }

            if (sinks.size() > 0) {
                li.add(new Rank(li.size(), sinks));
            }
        } while (sinks.size() > 0);

        // No eligible node while some are still unplaced means a cycle survived removal of the
        // feedback edges. An empty graph yields no ranks and no error.
        if (remains) {
            throw new IllegalStateException("Graph appears to be cyclic (FES failed)");
        }

        // Ranks are fixed before the feedback edges are put back, so those edges may point to an
        // earlier rank and have negative slack.
        ranks = new Rank[li.size()];
        li.toArray(ranks);

        // replace edges
        for (int i = 0; i < fes.length; i++)
            fes[i].attach();
    }

    public int getRankCount() {
        return ranks.length;
    }

    public Rank getRank(int i) {
        return ranks[i];
    }

    @Override
    public CopiedNode createNode(GraphCopy parent, NodeKey original) {
        return new LayerNode(original);
    }

    @Override
    public CopiedEdge createEdge(CopiedNode from, CopiedNode to, Edge originalEdge) {
        return new LayerEdge(from, to, originalEdge);
    }

    /**
     * The ranks in a layered graph.
     */
    public class Rank {

        private final int index;
        private final LayerNode[] nodes;

        protected Rank(int index, Collection sinks) {
            this.index = index;
            nodes = new LayerNode[sinks.size()];
            sinks.toArray(nodes);
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].rank = this;
                nodes[i].index = i;
            }
            Sorter.sort(nodes);
        }

        public int getNodeCount() {
            return nodes.length;
        }

        public LayerNode getNode(int i) {
            return nodes[i];
        }

    }

    /**
     * A layered node. Some convenience methods here.
     */
    public class LayerNode extends CopiedNode implements Comparable {

        private Rank rank = null;
        private int index = -1;

        LayerNode(NodeKey original) {
            super(LayeredGraph.this, original);
        }

        /**
         * Returns a value indicating whether every node with an edge into this
         * node has already been placed.
         * 
         * @return boolean
         */
        private boolean isSink() {
            EdgeIterator ei = getEdges(Edge.IN);
            while (ei.hasNext()) {
                if (!((LayerNode) ei.next().from).isPlaced())
                    return false;
            }
            return true;
        }

        private boolean isPlaced() {
            return rank != null;
        }

        @Override
        public int compareTo(Object other) {
            if (other instanceof LayerNode)
                return getOrigin().getName().compareTo(((LayerNode) other).getOrigin().getName());
            else
                return -1;
        }
    }

    /**
     * A layered edge. Some convenience methods here.
     */
    public class LayerEdge extends CopiedEdge {
        
        LayerEdge(NodeKey from, NodeKey to, Edge original) {
            super(from, to, original);
        }

        /**
         * Positive when the edge points to a later rank. Both ends must be placed, which holds
         * once construction has finished.
         */
        public int slack() {
            return ((LayerNode) to).rank.index - ((LayerNode) from).rank.index;
        }
    }

    /**
     * Creates an EdgeStats object for this graph.
     * 
     * @return LayeredGraph.EdgeStats
     */
    public EdgeStats createEdgeStats() {
        return new EdgeStats();
    }

    /**
     * An object which contains aggregate over the edges in a graph.
     */
    public class EdgeStats {

        private int leftCount, centerCount, rightCount;
        private int weightSum = 0;

        private EdgeStats() {
            EdgeIterator ei = edgeIterator();
            while (ei.hasNext()) {
                LayerEdge edge = (LayerEdge) ei.next();
                int slack = edge.slack();
                if (slack > 0)
                    rightCount += edge.getWeight();
                else if (slack < 0)
                    leftCount += edge.getWeight();
                else
                    centerCount += edge.getWeight();

                if (slack <= 0) {
                    // Backward and same-rank edges cost weight times (|slack| + 1). For example,
                    // weight 3 with slack -2 adds 9, and weight 2 with slack 0 adds 2.
                    int penalizedSlack = Math.abs(slack) + 1;

                    weightSum += edge.getWeight() * penalizedSlack;
                }
            }
        }

        public double getBalanceRatio() {
            int total = getTotal();
            // Gives the share of weight that does not point to a later rank. For example, right 6,
            // center 1 and left 3 give 0.4. With no weight it returns 0.0 rather than NaN.
            return total == 0 ? 0.0 : ((double) total - rightCount) / total;
        }

        public int getTotal() {
            return leftCount + centerCount + rightCount;
        }
    }
}
