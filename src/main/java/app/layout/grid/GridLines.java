/*
 * Builds guide lines into a TreeSet, one line for each distinct offset between an element of
 * edgesForLine and an element of edgesForPoint. Offsets taken from context.b give horizontal lines
 * and offsets taken from context.f give vertical lines. Each line is placed relative to the centre
 * of the box around edgesForLine and is kept only if it lies inside the clip range. Every line
 * spans the box around edgesForPoint, widened on both sides, and carries an integer label measured
 * against origin.
 */
package app.layout.grid;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import y.b.m;
import y.c.a5;
import y.c.bh;
import app.layout.grid.a;
import app.layout.grid.b;
import app.layout.grid.c;
import y.d.ab;
import y.d.x;
import y.d.y_2;

class GridLines {
    GridLines() {
    }

    public static SortedSet gridLines(bh context, x edgesForPoint, x edgesForLine, c.a clip, m origin, boolean absoluteDistance, double offset) {
        boolean skip = b.sz;
        // The comparator orders the result, and TreeSet keeps only one of any lines it judges
        // equal.
        SortedSet result = new TreeSet(a.c.long_);
        Rectangle2D lineLabelBox = a5.a(context, edgesForLine.f());
        Rectangle2D bounds = a5.a(context, edgesForPoint.f());
        // Offsets already seen, kept per direction, so that equal deltas from different pairs
        // produce only one line.
        HashSet yOffsets = new HashSet();
        HashSet xOffsets = new HashSet();
        // Lines reach past the edgesForPoint box by context.new__3() times the label box size plus
        // offset; for example, a box from 100 to 200 with factor 2, label width 10 and offset 5
        // gives minX 75 and maxX 225.
        double minX = bounds.getMinX() - context.new__3() * lineLabelBox.getWidth() - offset;
        double maxX = bounds.getMaxX() + context.new__3() * lineLabelBox.getWidth() + offset;
        double minY = bounds.getMinY() - context.new__3() * lineLabelBox.getHeight() - offset;
        double maxY = bounds.getMaxY() + context.new__3() * lineLabelBox.getHeight() + offset;
        // Records whether any horizontal line passed the clip test, which decides whether the
        // fallback line is added at the end.
        boolean drawXFree = false;
        y.d.e po = edgesForLine.f();
        do {
            if (!po.do_()) {
                break;
            }
            y_2 ep1 = po.c();

            if (!skip) {
                y.d.e it2 = edgesForPoint.f();
                do {
                    if (!it2.do_()) {
                        break;
                    }
                    y_2 ep2 = it2.c();
                    // each distinct vertical offset yields one horizontal line
                    double delta = context.b(ep2) - context.b(ep1);
                    if (yOffsets.add(new Double(delta))) {
                        if (!skip) {
                            double lineY = lineLabelBox.getCenterY() + delta;
                            // Lines are kept only when they fall within the closed range from
                            // clip.g() to clip.g() + clip.d(). The delta counts as seen even when
                            // its line is rejected, so the same delta from a later pair is not
                            // tried again.
                            if (lineY >= clip.g() && lineY <= clip.g() + clip.d()) {
                                drawXFree = true;
                                int label = 0;
                                // With absoluteDistance the label is the truncated absolute
                                // difference between context.b(ep2) and origin.if_(); otherwise it
                                // is what m.for_ yields for context.c(ep2) and origin.
                                if (absoluteDistance) {
                                    label = (int) java.lang.Math.abs(context.b(ep2) - origin.if_());

                                    if (skip) {
                                        label = (int) m.for_(context.c(ep2), origin);
                                    }
                                } else {
                                    label = (int) m.for_(context.c(ep2), origin);
                                }
                                result.add(new a.c(new m(minX, lineY), new m(maxX, lineY), label));
                            }
                        }
                    }
                    // each distinct horizontal offset yields one vertical line
                    delta = context.f(ep2) - context.f(ep1);
                    if (xOffsets.add(new Double(delta))) {
                        if (!skip) {
                            double lineX = lineLabelBox.getCenterX() + delta;
                            // Vertical lines use the range from clip.f() to clip.f() + clip.c()
                            // and always take their label from m.for_, whatever absoluteDistance
                            // is.
                            if (lineX >= clip.f() && lineX <= clip.f() + clip.c()) {

                                int label = (int) m.for_(context.c(ep2), origin);
                                result.add(new a.c(new m(lineX, minY), new m(lineX, maxY), label));
                            }
                        }
                    }
                    it2.if_();
                } while (!skip);
            }
            po.if_();
            if (skip) {
                break;
            }
        } while (!skip);
        // When absolute distances are requested but no horizontal line survived clipping, one line
        // is still added at clip.h().if_(), labelled with its distance from origin.if_().
        if (!drawXFree && absoluteDistance) {
            double lineY = clip.h().if_();
            int label = (int) java.lang.Math.abs(lineY - origin.if_());
            result.add(new a.c(new m(minX, lineY), new m(maxX, lineY), label));
        }

        if (ab.do_) {
            b.sz = !skip;
        }
        return result;
    }
}
