package com.miretra.foundation.hiView.pairs;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.PairBase;

/**
 * A PairBase whose two endpoints are single nodes; a null endpoint stands for any node.
 */
public class PairRelation extends PairBase {

    /**
     * Index 0 is the first endpoint and index 1 the second; getNode, nodesFor and label accept
     * only 0 or 1.
     */
    private final HiViewObject[] nodes;

    public PairRelation(HiViewObject node1, HiViewObject node2, boolean forwardsThrow, byte mode, boolean allowExistingEdges) {
        super(forwardsThrow);

        nodes = new HiViewObject[]{node1, node2};

        // A degenerate pair gets no edges but is still completed. This covers both endpoints being
        // the same node, both being null, or either being excluded.
        if (!isDegenerate()) {
            // The walk starts at the first endpoint (at the second, against the mode, when the first
            // is any node), which also serves as the fixed basis. The other endpoint filters the far
            // ends, and null accepts any end outside the basis.
            byte start = nodes[0] != null ? (byte) 0 : (byte) 1;
            linkEdges(nodes[start], nodes[start], start == 0 ? mode : Edge.opposite(mode), nodes[1 - start], allowExistingEdges);
        }

        complete();

    }

    /**
     * Recurses over the whole subtree of node while basis stays fixed, so edges between two nodes
     * inside basis are never added.
     */
    private void linkEdges(HiViewObject basis, HiViewObject node, byte mode, HiViewObject filter,
                           boolean allowExisting) {

        if (node.isEntity()) {

            EntityNode entityNode = (EntityNode) node;

            EdgeIterator it = entityNode.getGraphNode().edgeIterator(mode);

            while (it.hasNext()) {

                Edge edge = it.next();

                // Skip edges already known to the basis's context, unless they are allowed
                if (basis.getContext().lookupEdge(edge) == null ||
                        allowExisting) {

                    HiViewObject otherNode = node.getContext().getNode(edge.getEndKey(Edge.opposite(mode)));

                    // Keep only edges leaving basis and, if a filter is given, ending inside it
                    if (otherNode != null && !otherNode.isWithin(basis) &&
                            (filter == null || otherNode.isWithin(filter))) {
                        // A walk from the second endpoint records the first endpoint's side first.
                        if (basis == nodes[0]) super.addEdge(edge, node, otherNode, mode);
                        else super.addEdge(edge, otherNode, node, Edge.opposite(mode));
                    }

                }
            }

        }

        // hierarchical recursion
        NodeIterator nit = node.childIterator();
        while (nit.hasNext()) {
            linkEdges(basis, nit.next(), mode, filter, allowExisting);
        }
    }


    public final HiViewObject getNode(byte b) {
        return nodes[b];
    }

    @Override
    public final HiViewObject[] nodesFor(byte b) {
        // An "any" endpoint yields an empty array rather than null.
        return nodes[b] == null ?
                new HiViewObject[0] :
                new HiViewObject[]{nodes[b]};
    }

    @Override
    public String label(byte b) {
        return getNode(b) == null ? "<any>" : getNode(b).getDisplayName(false);
    }

    public final boolean isDegenerate() {
        return nodes[0] == nodes[1] || (nodes[0] != null && nodes[0].isExcluded()) || (nodes[1] != null && nodes[1].isExcluded());
    }

}
