package app.layout.routing;

import y.d.h;

/**
 * Receives successor and predecessor relations between edges and the port constraints of an edge.
 */
public interface PortAssigner {

    /**
     * Provide successors for a certain edge
     */
    public void setSuccessors(h aEdge, h[] aSuccessors);

    /**
     * Parameter order is the reverse of setSuccessors: the predecessors come first, then the edge.
     */
    public void setPredecessors(h[] aPredecessors, h aEdge);

    public void setPortConstraints(h aEdge, NodeConstraint[] aSourcePortConstraints, NodeConstraint[] aTargetPortConstraints);

    public void applyPortConstraints(h aEdge, NodeConstraint[] aSourcePortConstraints, NodeConstraint[] aTargetPortConstraints);
}
