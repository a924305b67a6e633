package com.miretra.foundation.graph.layering;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.FeedbackEdgeFinder;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.copy.CopiedEdge;
import com.miretra.foundation.graph.copy.CopiedNode;
import com.miretra.foundation.graph.copy.GraphCopy;
import com.miretra.util.sort.Sorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A graph with every node assigned to a {@link SortedLayeredGraph.Rank}.
 */
public class SortedLayeredGraph extends GraphCopy {

    protected Rank[] ranks;

    protected SortedLayeredGraph(CollabGraph original) {
        super(original);
    }

    /**
     * Create a graph using the sorted node ranking algorithm to place nodes into ranks.
     * 
     * @param original
     *            the original graph. During this algorithm, the graph is copied into this object
     *            and nodes are manipulated heavily.
     * @param finder
     *            the tool which will aid in breaking cycles in the original graph to create an
     *            earlier ordering.
     */
    public SortedLayeredGraph(CollabGraph original, FeedbackEdgeFinder finder) {
        this(original);

        // break cycles
        Edge[] fes = finder.findFeedbackEdges(this);
        for (int i = 0; i < fes.length; i++)
            fes[i].detach();

        List li = new ArrayList();
        boolean remains = false;
        List sinks;

        // Here a node is eligible when every node it points to is placed, so nodes with no
        // outgoing edges are found first. Nodes are gathered in a full pass before Rank marks them
        // placed.
        do {
            sinks = new ArrayList();
            remains = false;

            // collector up nodes that can be assigned
            List nodes = new ArrayList(getNodes());
            // Sorting a copy leaves the graph's own node collection untouched and fixes the order
            // in which sinks are collected.
            Collections.sort(nodes);
            for (Iterator i = nodes.iterator(); i.hasNext();) {
                SortedNode node = (SortedNode) i.next();
                if (node.isPlaced())
                    continue;
                remains = true;
                if (node.isSink())
                    sinks.add(node);
            }

            if (sinks.size() > 0) {
                // Inserting at the front reverses the order, so ranks[0] is the last rank found
                // and the nodes with no outgoing edges end up in the last entry. The index passed
                // is still the discovery count.
                li.add(0, new Rank(li.size(), sinks));
            }
        } while (sinks.size() > 0);

        // Unplaced nodes remain only if a cycle survived removal of the feedback edges. An empty
        // graph produces no ranks.
        if (remains) {
            throw new IllegalStateException("Graph appears to be cyclic (FES failed)");
        }

        // Ranks are fixed before the feedback edges are put back, so those edges may run against
        // rank order.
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
        return new SortedNode(original);
    }

    @Override
    public CopiedEdge createEdge(CopiedNode from, CopiedNode to, Edge originalEdge) {
        return new SortedEdge(from, to, originalEdge);
    }

    /**
     * The ranks in a sorted graph.
     */
    public class Rank {

        private final int index;
        private final SortedNode[] nodes;

        protected Rank(int index, Collection sinks) {
            this.index = index;
            nodes = new SortedNode[sinks.size()];
            sinks.toArray(nodes);
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].rank = this;
                nodes[i].index = i;
            }
            // The final order within a rank is by origin name, ignoring case through toLowerCase
            // in the default locale.
            Sorter.sort(nodes, new NameComparator());
        }

        public int getNodeCount() {
            return nodes.length;
        }

        public SortedNode getNode(int i) {
            return nodes[i];
        }

        public int size() {
            return getNodeCount();
        }

        public SortedNode get(int i) {
            return getNode(i);
        }

        /**
         * Comparator to be used for sorting node ranks by name (case-insensitive).
         */
        private class NameComparator implements Comparator {
            public int compareNames(SortedNode first, SortedNode second) {
                return first.getOrigin().getName().toLowerCase().compareTo(second.getOrigin().getName().toLowerCase());
            }

            @Override
            public int compare(Object first, Object second) {
                return compareNames((SortedNode) first, (SortedNode) second);
            }
        }
    }

    /**
     * A sorted graph node with some convenience methods.
     */
    public class SortedNode extends CopiedNode implements Comparable {

        private Rank rank = null;
        private int index = -1;

        SortedNode(NodeKey original) {
            super(SortedLayeredGraph.this, original);
        }

        /**
         * Returns a value indicating whether every node this node has an edge
         * to has already been placed.
         * 
         * @return boolean
         */
        private boolean isSink() {
            EdgeIterator ei = getEdges(Edge.OUT);
            while (ei.hasNext()) {
                if (!((SortedNode) ei.next().to).isPlaced())
                    return false;
            }
            return true;
        }

        private boolean isPlaced() {
            return rank != null;
        }

        /**
         * Returns the payload of the original node (the copy itself carries only a model node).
         */
        public Object getUserObject() {
            return getOrigin().userObject;
        }

        /**
         * Returns the node of the original graph this node was copied from.
         */
        public NodeKey getNodeKey() {
            return getOrigin();
        }
    }

    /**
     * A sorted graph edge. Some convenience methods here.
     */
    public class SortedEdge extends CopiedEdge {

        SortedEdge(NodeKey from, NodeKey to, Edge original) {
            super(from, to, original);
        }
    }
}
