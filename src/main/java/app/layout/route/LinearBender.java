/*
 * Fills the gap between two consecutive path points with evenly spaced points on the straight line
 * between them, as the step that PathSmoother runs for each pair.
 */
package app.layout.route;

import app.layout.route.n;
import y.d.ab;

class LinearBender extends PathSmoother {
    LinearBender() {
    }

    protected void addIntermediatePoints(ab path, n.a prev, n.a next, boolean sign, boolean flip) {
        boolean skip = n.Bj;
        boolean hor = prev.a(next);

        double sw = next.a - prev.a;
        double sh = n.a.a(prev.if_, next.if_, hor);
        if (java.lang.Math.abs(sh) < 0.0001) {
            return;
        }
        // Uses the same count formula as ArcBender. The span is cut into steps + 1 equal parts and
        // only the inner points are added; for example, 2 steps over sw 30 add points 10 and 20
        // past prev.a.
        int steps = java.lang.Math.max(1, (int) java.lang.Math.floor((java.lang.Math.abs(sw) + (prev.a + sw / 2.0) *
                java.lang.Math.abs(sh)) / a()));

        double w = sw / (steps + 1);
        double h = sh / (steps + 1);
        double i = prev.a;
        double j = prev.if_;
        int k = 0;
        do {
            if (k >= steps)
                break;
            i += w;
            j += h;

            path.add(n.a.if_(i, j));

            ++k;
            if (skip)
                break;
        } while (!skip);
    }
}
