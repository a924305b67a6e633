package com.miretra.foundation.graph.copy;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.SubgraphHolder;

/**
 * Used in conjunction with {@link GraphCopy}.
 */
public class CopiedNode extends NodeKey implements SubgraphHolder {
    
    protected final NodeKey origin;
    /**
     * Stays null unless GraphCopy finds a nested graph on the origin node.
     */
    protected CollabGraph subgraph = null;
    
    /**
     * The copy shares the origin's element, so element keys are the same in the source and the
     * copy.
     */
    public CopiedNode(CollabGraph graph, NodeKey origin) {
        super(graph, origin.element);
        this.origin = origin;
    }
    
    /**
     * Gets the key in <tt>graph</tt> from which this key was derived.
     */
    public final NodeKey getOrigin() {
        return origin;
    }
    
    @Override
    public CollabGraph getSubgraph() {
        return subgraph;
    }
}
