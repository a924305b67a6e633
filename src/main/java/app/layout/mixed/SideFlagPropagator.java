/*
 * Keeps four per-edge values, the top, bottom and fixed flags and a side number, in step when an
 * edge is split into parts and when parts are merged back. It does this both for the edge and for
 * the partner edge returned by the LayoutContext. setSuccessors copies values forward to the
 * parts, and setPredecessors copies them from the parts back. Fixed flags are only ever set to
 * true here, never cleared.
 */
package app.layout.mixed;

import y.base.BooleanMap;
import y.base.Edge;
import app.layout.routing.LayoutContext;
import app.layout.routing.NodeConstraint;
import app.layout.routing.PortAssigner;

/**
 * Copies the flag and side values of an edge to the parts it is split into,
 * and from the parts back to the edge they are merged into.
 */
public class SideFlagPropagator implements PortAssigner {
    /**
     * The four maps come from the caller and are written in place.
     */
    private BooleanMap topFlags;
    private BooleanMap bottomFlags;
    private BooleanMap fixedFlags;
    private BooleanMap sideMap;

    private LayoutContext nodeMapper;

    public SideFlagPropagator(LayoutContext nodeMapper, BooleanMap topFlags,
            BooleanMap bottomFlags, BooleanMap fixedFlags, BooleanMap sideMap) {
        this.topFlags = topFlags;
        this.bottomFlags = bottomFlags;

        this.fixedFlags = fixedFlags;
        this.sideMap = sideMap;
        this.nodeMapper = nodeMapper;
    }

    /**
     * Each part gets the split edge's top, bottom and side values. Each part's partner gets the
     * top and bottom of the split edge's partner, but the split edge's own side. A missing partner
     * counts as false for its flags.
     */
    public void setSuccessors(Edge subEdge, Edge[] curEdges) {
        int mode = LoopGuard.mode;

        boolean prevTop = topFlags.getBool(subEdge);
        boolean prevBottom = bottomFlags.getBool(subEdge);

        boolean prevFixed = fixedFlags.getBool(subEdge);
        int prevSide = sideMap.getInt(subEdge);

        Edge nodeEdge = nodeMapper.getPartner(subEdge);

        boolean nodeTop = nodeEdge != null ? topFlags.getBool(nodeEdge) : false;
        boolean nodeBottom = nodeEdge != null ? bottomFlags.getBool(nodeEdge) : false;

        boolean nodeFixed = nodeEdge != null ? fixedFlags.getBool(nodeMapper
                .getPartner(subEdge)) : false;

        Edge tempEdge = null;

        for (int ix = 0;; ++ix) {

            // Fixed marks go only to the ends: the partner of the last part is marked if the
            // original partner was fixed, and the first part is marked below if the split edge was
            // fixed.
            if (ix >= curEdges.length) {
                if (nodeFixed)
                    fixedFlags.setBool(tempEdge, true);
                break;
            }

            Edge curEdge = curEdges[ix];
            tempEdge = nodeMapper.getPartner(curEdge);

            topFlags.setBool(curEdge, prevTop);
            topFlags.setBool(tempEdge, nodeTop);

            bottomFlags.setBool(curEdge, prevBottom);
            bottomFlags.setBool(tempEdge, nodeBottom);

            sideMap.setInt(curEdge, prevSide);
            sideMap.setInt(tempEdge, prevSide);

            if (mode != 0)
                break;
        }

        if (prevFixed) {
            Edge curEdge = curEdges[0];
            fixedFlags.setBool(curEdge, true);
        }
    }

    /**
     * Any fixed part makes the merged edge fixed, and any fixed part partner makes the merged
     * edge's partner fixed; for parts with fixed flags false, true, false the merged edge becomes
     * fixed. Top, bottom and side come from the first part alone, so curEdges must not be empty.
     */
    public void setPredecessors(Edge[] curEdges, Edge subEdge) {
        int mode = LoopGuard.mode;

        boolean prevFixed = false;

        boolean nodeFixed = false;

        boolean fixed;

        for (int ix = 0;; ++ix) {

            if (ix >= curEdges.length) {
                fixed = prevFixed;
                break;
            }

            Edge curEdge = curEdges[ix];
            Edge tempEdge = nodeMapper.getPartner(curEdge);

            fixed = fixedFlags.getBool(curEdge);
            if (mode != 0)
                break;

            if (fixed)
                prevFixed = true;
            if (fixedFlags.getBool(tempEdge))
                nodeFixed = true;

            if (mode != 0) {
                fixed = prevFixed;
                break;
            }
        }

        if (fixed)
            fixedFlags.setBool(subEdge, true);

        if (nodeFixed)
            fixedFlags.setBool(nodeMapper.getPartner(subEdge), true);

        boolean prevTop = topFlags.getBool(curEdges[0]);

        boolean prevBottom = bottomFlags.getBool(curEdges[0]);

        int prevSide = sideMap.getInt(curEdges[0]);

        Edge nodeEdge = nodeMapper.getPartner(curEdges[0]);
        boolean nodeTop = topFlags.getBool(nodeEdge);
        boolean nodeBottom = bottomFlags.getBool(nodeEdge);
        // The merged partner's side is taken from the first part itself, not from that part's
        // partner.
        nodeEdge = nodeMapper.getPartner(subEdge);

        topFlags.setBool(subEdge, prevTop);
        topFlags.setBool(nodeEdge, nodeTop);
        bottomFlags.setBool(subEdge, prevBottom);
        bottomFlags.setBool(nodeEdge, nodeBottom);

        sideMap.setInt(subEdge, prevSide);
        sideMap.setInt(nodeEdge, prevSide);
    }

    /**
     * Does nothing.
     */
    public void setPortConstraints(Edge e, NodeConstraint[] nc1,
            NodeConstraint[] nc2) {
        // NO-OP
    }

    /**
     * Does nothing.
     */
    public void applyPortConstraints(Edge e, NodeConstraint[] nc1,
            NodeConstraint[] nc2) {
        // NO-OP
    }
}
