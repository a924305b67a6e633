/*
 * Places the children of nodes on a marked path in a radial tree so that each child's sector lies
 * near a given direction, and uses the base radial layouter for all other nodes. A node counts as
 * on the path once initialize has supplied the path edge map and the node's first in-edge has an
 * entry in it. That entry, read as a double, is the child's target angle in degrees. Children are
 * packed in out-edge order into the available sector, and successor radii grow until every child
 * is close enough to its target.
 */
package layout.circular;

import java.util.Comparator;

import y.base.BooleanMap;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Handle;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import layout.tree.RadialTreeLayouter;
import layout.tree.RadialTreeLayouter.NodeData;

class RadialNodePlacer extends RadialTreeLayouter
{
    /**
     * Used as a presence test on a node's first in-edge, and through getDouble as a path child's
     * target angle in degrees.
     */
    BooleanMap pathEdges;
    BooleanMap edgeWeights;
    NodeMap nodeInfo;
    /**
     * In distributeChildren this is the largest accepted gap, in degrees, between a child's placed
     * and target angle; it grows by 10 whenever a successor radius is reset.
     */
    double radius = 90;
    boolean initialized = false;
    private boolean sortingDisabled = false;

    public BooleanMap getEdgeWeights() {
        return edgeWeights;
    }

    public void setEdgeWeights(BooleanMap edgeWeights) {
        this.edgeWeights = edgeWeights;
    }
    public boolean isSortingDisabled() {
        return sortingDisabled;
    }

    /**
     * Sorts the outgoing edges of the given node by descending edge weight
     * if sorting by angle is enabled.
     */
    protected void sortChildren (Node p)
    {
      // With sorting disabled, the current out-edge order stays and the base class is not asked
      // either.
      if (sortingDisabled) return;

      if (isSortByAngle()) {
        p.sortOutEdges (new Comparator() {
        public int compare (Object a, Object b) {
          double aa = edgeWeights.getDouble (a);
          double ba = edgeWeights.getDouble (b);

          return (aa > ba) ? -1 : (aa < ba) ? 1 : 0;
        }
      });

      return;
    }
        super.sortChildren (p);
  }

    public void setSortingDisabled(boolean sortingDisabled) {
        this.sortingDisabled = sortingDisabled;
    }

    void setRadius(double r) {
        radius = r;
    }

    double getRadius() {
        return radius;
    }

    void initialize (BooleanMap pathEdges, NodeMap nodeInfo) {
        this.nodeInfo = nodeInfo;
        this.pathEdges = pathEdges;
        initialized = true;
    }

    protected void distributeChildren (Node p)
    {
        if (isOnPath(p)) {
            double treshold = getTolerance();
            double availableAngle = getAvailableAngle (p);
            double fallbackRadius = radius;
            EdgeList children = new EdgeList (p.outEdges());

            while (true) {
                // The sector is centred on 180 degrees: with availableAngle 180, slots start at 90
                // and posA, the sector end, is 270.
                double posA = (360 - availableAngle) / 2 + availableAngle;
                double posAB = posA - availableAngle;

                computeLayoutWidth (p);
                double dummy = (360 - availableAngle) / 2;

                //Start angle of the slot that is currently visited.
                double offsetDelta = dummy;

                Handle h = children.firstCell();
                Handle lastCell = null;
                NodeData lastData = null;
                while (h != null) {
                    Edge e = (Edge)h.getInfo();
                    NodeData data = getNodeInfo (e.target());
                    double targetSlot = pathEdges.getDouble (e);

                    // a0 is the free gap before this child's right offset reaches its target; for
                    // target 150, slot start 90 and right offset 20, the padding is 40.
                    double a0 = targetSlot - (offsetDelta + data.rightOffset);
                    int a0s = (a0 > 0) ? 1 : (a0 == 0) ? 0 : -1;

                    // A child that would cross posA gets only the padding that makes it end at
                    // posA. If it cannot fit even unpadded, a0 becomes 2·(posA − t), which is
                    // negative unless t equals posA.
                    if (a0s >= 0 && targetSlot + data.leftOffset >= posA) {
                        if (offsetDelta + data.getSpan() <= posA) {
                            a0 = posA - offsetDelta - data.getSpan();
                        } else {
                            double t = targetSlot + data.leftOffset;
                            a0 = 2.0 * (posA - t);
                        }
                    }
                    data.padding = 0;
                    if (a0 >= 0) {
                        data.padding = a0;
                        lastCell = h;
                        lastData = data;
                    } else {
                        //Shift the slot backwards by at most half of its offsets.
                        double delta = a0;

                        // delta turns into a positive shift: half the overlap, capped at half the
                        // child's two offsets; a0 = −30 with offsets 10 and 10 gives a shift of
                        // 10.
                        if (-delta > data.leftOffset + data.rightOffset) {
                            delta = (data.leftOffset + data.rightOffset) / 2;
                        } else {
                            delta /= -2;
                        }

                        offsetDelta -= delta;
                        //Check if center position passes the actual slot
                        if (offsetDelta <= posA &&
                                offsetDelta + data.getSpan() > posA) {
                            // A shifted slot that straddles posA is instead moved to end exactly
                            // at posA, and delta becomes that overlap measured from the unshifted
                            // start.
                            double start = offsetDelta + delta;
                            delta = start + data.getSpan() - posA;
                            offsetDelta = start - delta;
                        }

                        //Take the shift from the padding of the preceding slots.
                        while (lastCell != null) {
                            // The shift is paid from the padding of earlier children, newest
                            // first; whatever their padding cannot cover is added back to
                            // offsetDelta.
                            int t = (delta > lastData.padding) ? 1 :
                                    (delta == lastData.padding) ? 0 : -1;
                            if (t > 0) {
                                delta -= lastData.padding;
                                lastData.padding = 0;

                                lastCell = lastCell.previous();
                                if (lastCell == null) {
                                    lastData = null;
                                    break;
                                }
                                lastData = getNodeInfo (((Edge)lastCell.getInfo()).target());
                            } else
                                break;
                        }

                        if (lastCell != null) {
                            lastData.padding -= delta;
                        } else
                            offsetDelta += delta;
                    }

                    offsetDelta += data.getSpan();
                    h = h.next();
                }

                // The angular error is checked only when the last slot ends within the sector;
                // otherwise radii are enlarged at once.
                int t = (offsetDelta < posA) ? -1 :
                        (offsetDelta == posA) ? 0 : 1;

                if (t <= 0) {
                    //Largest deviation between the placed and the target direction of an edge.
                    double minRadius = 0;
                    double startAngle = (360 - availableAngle) / 2;
                    for (EdgeCursor edges = p.outEdges(); edges.ok(); edges.next()) {
                        Edge e = edges.edge();
                        Node c = e.target();

                        //targetSlot = target direction of the actual edge
                        double targetSlot = pathEdges.getDouble (e);
                        NodeData data = getNodeInfo (c);

                        // The placed angle is slot start plus padding plus right offset, as a0
                        // measured it; the loop keeps the largest absolute difference from the
                        // target.
                        double fallbackAngle = startAngle + data.padding + data.rightOffset;
                        int a0 = (minRadius < Math.abs (fallbackAngle - targetSlot)) ? -1 : (minRadius == Math.abs (fallbackAngle - targetSlot)) ? 0 : 1;
                        if (a0 < 0) {
                            minRadius = Math.abs (fallbackAngle - targetSlot);
                        }
                        startAngle += data.getSpan();
                    }

                    // This return is the only exit of the outer loop, which repeats until the
                    // children fit and the largest deviation is at most radius.
                    int m = (minRadius < radius) ? -1 : (minRadius == radius) ? 0 : 1;
                    if (m <= 0) {
                        return;
                    }
                }

                //Enlarge the radii of the successors and try again.
                boolean increased = false;
                for (NodeCursor nodes = p.successors(); nodes.ok(); nodes.next()) {
                    Node v = nodes.node();
                    // Each successor radius grows by the tolerance factor, so 100 with tolerance
                    // 0.1 becomes 110; an infinite result is replaced by the node spacing.
                    double fallbackRadius0 = getNodeInfo (v).radius * (1 + treshold);

                    if (java.lang.Double.isInfinite (fallbackRadius0)) {
                        fallbackRadius0 = getNodeSpacing();
                        increased = true;
                    }

                    getNodeInfo (v).radius = fallbackRadius0;
                }

                if (increased) {
                    radius += 10;
                }
            }
        }
        else
            super.distributeChildren (p);
    }

    /**
     * On the path, leaves get the leaf angle and all other nodes the child angle.
     */
    protected double getAvailableAngle (Node p)
    {
        if (isOnPath(p))
            return (p.outDegree() == 0) ? getLeafAngle() :  getChildAngle();
        else
            return super.getAvailableAngle (p);
    }

    boolean isOnPath (Node p) {
        // Only the first in-edge counts, so roots and any node seen before initialize are never on
        // the path.
        if (initialized && p.inDegree() != 0) {
            return pathEdges.get (p.firstInEdge()) != null;
        } else {
            return false;
        }
    }
}
