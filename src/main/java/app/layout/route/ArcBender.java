/*
 * Inserts curved points between two consecutive path points, as the step that PathSmoother runs
 * for each pair. The number of points comes from the span divided by a(). Their positions come
 * from pointOnCurve, which blends a straight line with a quarter circle using the weight u1. When
 * sign and flip differ, one curve covers the whole span; otherwise two half curves run from each
 * end toward the middle.
 */
package app.layout.route;

import app.layout.route.n;
import y.d.ab;

class ArcBender extends PathSmoother {
    private static final double ARC_SCALE = 0.125;
    private boolean smooth;
    private double tension;
    boolean isSmooth() {
        return smooth;
    }
    void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
    double getTension() {
        return tension;
    }
    void setTension(double tension) {
        this.tension = tension;
    }
    /**
     * Smoothing is on by default, so tension has no effect until setSmooth(false); the
     * one-argument constructor turns smoothing off instead.
     */
    ArcBender() {
        smooth = true;
        tension = 0.5;
    }
    ArcBender(double tension) {
        smooth = false;
        this.tension = tension;
    }
    protected void addIntermediatePoints(ab path, n.a prev, n.a next, boolean sign, boolean flip) {
        boolean skip = n.Bj;
        boolean hor = prev.a(next);
        double sw = next.a - prev.a;
        double sh = n.a.a(prev.if_, next.if_, hor);
        // Pairs whose n.a.a difference is below 0.0001 get no points.
        if (java.lang.Math.abs(sh) < 0.0001) {
            return;
        }
        // Gives at least one point; for example, a() 10, sw 30, prev.a 0 and sh 2 give floor((30 +
        // 15 * 2) / 10) = 6.
        int steps = java.lang.Math.max(1, (int) java.lang.Math.floor((java.lang.Math.abs(sw) + (prev.a + sw / 2.0) *
                java.lang.Math.abs(sh)) / a()));
        double t = 0.0;
        double dc;
        int row;
        int col;
        double u1;
        shape: {
            if (sign != flip) {
                // a single bend covering the whole step
                dc = 1.0 / (steps + 1);
                // Only one loop runs. With sign set, every step goes backwards from next starting
                // at t 1; otherwise every step goes forwards from prev starting at t 0. With 3
                // steps dc is 0.25, so t takes the values 0.25, 0.5 and 0.75.
                row = sign ? 0 : steps;
                col = sign ? steps : 0;
                t = sign ? 1.0 : 0.0;
                if (smooth) {

                    // u1 falls from 0.5 toward 0, a pure quarter circle, as |sh| grows to pi/4 or
                    // more.
                    u1 = 0.5 - java.lang.Math.min(2.0 * java.lang.Math.abs(sh) / 3.141592653589793, 0.5);
                    if (!skip)
                        break shape;
                }

                u1 = 1.0 - tension;
                if (!skip)
                    break shape;
            }

            // two half bends meeting in the middle
            dc = 2.0 / (steps + 1);
            // Halving sw and sh makes each half curve end at the midpoint; with 3 steps, dc is
            // 0.5, row is 1 and col is 2.
            row = steps / 2;
            col = steps - row;
            sw /= 2.0;
            sh /= 2.0;
            if (smooth) {
                if (sw == 0.0) {

                    // u1 reaches 0 once |sh| is at least 2pi/3.
                    u1 = 1.0 - java.lang.Math.min(1.5 * java.lang.Math.abs(sh) / 3.141592653589793, 1.0);
                    if (!skip)
                        break shape;
                }

                if (sh == 0.0) {

                    u1 = 1.0;
                    if (!skip)
                        break shape;
                }

                u1 = java.lang.Math.min(1.0, java.lang.Math.abs(sw /
                                ((prev.a + sw / 2.0) * sh) * 0.125 * 3.141592653589793 / sh));
                if (skip)
                    u1 = 1.0 - tension;
            } else {
                u1 = 1.0 - tension;
            }
        }

        int i = 0;
        if (!skip) {
            do {
                if (i >= row)
                    break;
                t += dc;

                y.b.m p = pointOnCurve(t, sign, u1);
                path.add(n.a.if_(prev.a + ((sw * p.a())),
                                prev.if_ + ((sh * p.if_()))));
                if (!skip) {
                    ++i;
                    if (skip)
                        break;
                }
            } while (!skip);
            // Mirroring t about 1 lets the second loop count down from the far end: a first half
            // ending at t 0.5 becomes 1.5, and the next points use 1.0 and 0.5.
            t = 2.0 - t;
        }

        i = 0;
        do {
            if (i >= col)
                break;
            t -= dc;

            y.b.m p = pointOnCurve(t, flip, u1);
            // Points are measured back from next, and flip rather than sign picks which coordinate
            // takes the curved component.
            path.add(n.a.if_(next.a - ((sw * p.a())),
                            next.if_ - ((sh * p.if_()))));

            ++i;
            if (skip)
                break;
        } while (!skip);
    }
    // blends a straight line with a quarter circle, weighted by u
    private y.b.m pointOnCurve(double t, boolean hor, double u) {
        // For any u the curve gives (0, 0) at t 0 and (1, 1) at t 1; u 1 gives the straight
        // diagonal and u 0 the quarter circle.
        double angle = (t * 3.141592653589793) / 2.0;
        double v = 1.0 - (u * (1.0 - t) + ((1.0 - u) * java.lang.Math.cos(angle)));
        double h = (u * t) + ((1.0 - u) * java.lang.Math.sin(angle));

        return hor ? new y.b.m(v, h) : new y.b.m(h, v);
    }
}
