/*
 * A PathNode that keeps an owner and computes result by linear interpolation from its own segment,
 * its parent and the first neighbour of nonzero width.
 */
package app.layout.route;

import app.layout.route.l;
import app.layout.route.n;
import y.d.ab;

class PathInterpolator extends PathNode {
    private final y.d.h owner;
    private double result;
    PathInterpolator(int segment, int order, y.d.h owner) {
        super(order, segment);
        this.owner = owner;
    }
    y.d.h getOwner() {
        return owner;
    }
    double getResult() {
        return result;
    }
    public void interpolate(l[] segments) {
        boolean skip = n.Bj;
        // parent must be set, and the walk follows incoming where present, else outgoing, so a
        // chain without either fails.
        double xInci = segments[index].for_();
        double yInci = parent.getMidpoint();
        double xOut = segments[parent.index].for_();
        PathNode peer = null;
        peer = this;
        // walk along the neighbours until one with a non-zero width is found
        while (true) {
            peer = peer.incoming != null ? (PathNode) peer.incoming.new_() :
                    (PathNode) peer.outgoing.new_();
            while (peer.width != 0.0) {
                double xInco = peer.getMidpoint();
                // The fraction (xInci - xOut) / (peer for_ - xOut) scales the n.a.a difference
                // between the parent midpoint and the peer midpoint; for example, xOut 0, xInci 5
                // and peer 20 add a quarter of it to yInci.
                double yOut = yInci + ((xInci - xOut) / (segments[peer.index].for_() - xOut)) * n.a.a(yInci, xInco, n.a.do_(yInci, xInco));

                result = n.a.a(yOut);
                if (!skip) {
                    if (ab.do_)
                        n.Bj = !skip;
                    return;
                }
            }
        }
    }
}
