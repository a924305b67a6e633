/*
 * Rebuilds the path computed by the inherited if__3 by walking its points in pairs. For each pair
 * after the first it adds the start point, then adds whatever addIntermediatePoints supplies. The
 * result is handed to the inherited a(ab) before it is returned. The first and last points of
 * epath are not copied.
 */
package app.layout.route;

import java.util.List;

import app.layout.route.k;
import app.layout.route.l;
import app.layout.route.n;
import y.d.ab;

abstract class PathSmoother extends k {
    public List a(List path, l[] segments) {
        boolean skip = n.Bj;
        ab epath = if__3(path, segments);

        ab newPath = new ab();

        n.a prev = null;
        n.a start = null;
        y.d.l it = epath.else_();
        while (it != null) {
            n.a end = (n.a) it.a();
            if (skip)
                return newPath;
            if (start != null) {
                // direction of the x value before and after start
                int lp = 1;
                if (prev != null) {
                    lp = prev.a < start.a ? 1 : 0;
                }
                int rp = start.a < end.a ? 1 : 0;

                // flip records whether a also changes direction at end; for the last pair there is
                // no following point, so flip stays false.
                boolean flip = false;
                if (it.do_() != null) {
                    n.a after = (n.a) it.do_().a();
                    flip = rp != (end.a < after.a ? 1 : 0);
                }

                // With the inherited do_ flag set, a pair where either point has a equal to 0 is
                // skipped entirely, start point included.
                if (!do_ || start.a != 0.0 && end.a != 0.0) {
                    if (prev != null) {
                        n.a np1 = n.a.if_(start.a, start.if_);

                        newPath.add(np1);
                    }
                    // sign is true when a changes direction at start; for example, a values 5, 10,
                    // 7 give lp 1 and rp 0.
                    addIntermediatePoints(newPath, start, end, lp != rp, flip);
                }
            }

            prev = start;
            start = end;
            it = it.do_();
            if (skip)
                break;
        }
        a(newPath);

        return newPath;
    }
    /**
     * The implementations here append points that lie between start and end, in order; sign and
     * flip tell whether a changes direction at start and at end.
     */
    protected abstract void addIntermediatePoints(ab path, n.a start, n.a end,
                                                  boolean sign, boolean flip);
}
