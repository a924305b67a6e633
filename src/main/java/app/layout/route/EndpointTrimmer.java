/*
 * Returns the path computed by the inherited if__3 with its first and last points removed, after
 * passing the result to the inherited a(ab).
 */
package app.layout.route;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.layout.route.k;
import app.layout.route.l;
import app.layout.route.n;
import y.d.ab;

class EndpointTrimmer extends k {
    public List a(List path, l[] segments) {
        boolean skip = n.Bj;
        // Paths with fewer than three points, whether given or computed, yield the immutable empty
        // list, since removing both ends would leave nothing.
        if (path.size() < 3) {
            return Collections.EMPTY_LIST;
        }

        ab epath = super.if__3(path, segments);

        if (epath.size() < 3) {
            return Collections.EMPTY_LIST;
        }

        ab newPath = new ab();

        // copy every point except the first and the last
        Iterator sloterator = epath.iterator();
        sloterator.next();

        int i = 0;
        while (i < epath.size() - 2) {
            n.a p = (n.a) sloterator.next();

            newPath.add(n.a.if_(p.a, p.if_));

            ++i;
            if (skip)
                return newPath;
        }
        a(newPath);

        return newPath;
    }
}
