package com.miretra.foundation.graph.copy;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * A copied edge (see copying graph).
 */
public class CopiedEdge extends Edge {
    
    /**
     * The original of this copy.
     */
    protected final Edge original;
    
    /**
     * original must not be null; its data and weight are read once here, so later setData or
     * setWeight calls on the original do not reach this copy.
     */
    public CopiedEdge(NodeKey from, NodeKey to, Edge original) {
        super(from, to);
        this.original = original;
        setData(original.getData());
        setWeight(original.getWeight());
    }
    
    /**
     * Gets the edge in <tt>graph</tt> of which this edge is a copy.
     */
    public final Edge getOriginal() {
        return original;
    }
}
