/*
 * Works out where the centre of a box can go inside a region, in coordinates scaled to cells of
 * size d. placeChildren derives freeRect, the area of bounds shrunk by half the box on each side,
 * and adds to freeRects each child area grown by the box size. isPointFree, getDiagonal and isLeaf
 * then read that state.
 */
package app.layout.grid;

import y.b.k;
import y.b.m;
import app.layout.grid.b;
import y.d.ab;

class RegionTree {
    public k bounds;
    public ab children;
    public boolean leaf;
    /**
     * Child areas grown by the placed box and snapped outward to the grid; isPointFree rejects any
     * point inside one of them.
     */
    private ab freeRects;
    /**
     * Allowed centre area, snapped inward to the grid; null before placeChildren runs with bounds
     * set, or when the box fits neither way.
     */
    private k freeRect;
    private boolean free;
    public boolean getFree(){
        return free;
    }
    public void setFree(boolean free){
        this.free=free;
    }
    RegionTree() {
        bounds = null;

        children = new ab();

        leaf = false;

        freeRects = new ab();

        freeRect = null;
        free = true;
    }

    /**
     * When this.bounds is null, freeRect keeps its previous value and only the child areas are
     * processed.
     */
    void placeChildren(k bounds, double d) {
        boolean skip = b.sz;
        double halfWidth = bounds.c() / 2.0;
        double halfHeight = bounds.d() / 2.0;

        fit: {
            if (this.bounds != null) {
                // Fits both ways: with bounds c() 100 and d() 60 and a 40 by 20 box, the area
                // starts 20 and 10 in and measures 60 by 40.
                if (bounds.c() <= this.bounds.c() && bounds.d() <= this.bounds.d()) {

                    freeRect = toGrid(new k(this.bounds.f() + halfWidth, this.bounds.g() + halfHeight, this.bounds.c() - bounds.c(), this.bounds.d() - bounds.d()), d, false);
                    if (!skip)
                        break fit;
                }

                if (bounds.c() <= this.bounds.c()) {

                    // The box fits only in width, which leaves a zero-height strip at the
                    // vertical centre.
                    freeRect = toGrid(new k(this.bounds.f() + halfWidth, this.bounds.g() + this.bounds.d() / 2.0, this.bounds.c() - bounds.c(), 0.0), d, false);
                    if (!skip)
                        break fit;
                }

                // A box that fits in neither c() nor d() leaves freeRect null, which makes isLeaf
                // true.
                if (bounds.d() <= this.bounds.d()) {

                    freeRect = toGrid(new k(this.bounds.f() + this.bounds.c() / 2.0, this.bounds.g() + halfHeight, 0.0, this.bounds.d() - bounds.d()), d, false);
                    if (skip)
                        freeRect = null;
                } else {
                    freeRect = null;
                }
            }
        }
        if (children != null) {
            y.d.g it = children.a();
            do {
                if (!it.do_())
                    break;
                k child = (k) it.for_();

                // grow each child by the size of the placed box
                k growFree = new k(child.f() - halfWidth, child.g() - halfHeight, child.c() + bounds.c(), child.d() + bounds.d());

                // Growing floors the start and adds a cell to the extent, so rounding widens the
                // blocked area rather than narrowing it.
                k grown = toGrid(growFree, d, true);

                // Entries are appended to earlier ones; nothing here clears freeRects between
                // calls.
                freeRects.add(grown);

                it.if_();
            } while (!skip);
        }
    }

    /**
     * Divides by the cell size d. With growBounds the start is floored and one cell is added to
     * the ceiled extent; without it the start is ceiled and one cell is taken from the floored
     * extent, keeping at least one. With d 10 and fields d 15, f 25, c 32, b 8, growing gives 1,
     * 2, 5, 2 and shrinking gives 2, 3, 2, 1.
     */
    static k toGrid(k bounds, double d, boolean growBounds) {
        if (bounds == null) {
            return null;
        }

        k bounds2;
        if (growBounds) {

            bounds2 = new k(
                    (int) java.lang.Math.floor(bounds.d / d),

                    (int) java.lang.Math.floor(bounds.f / d),

                    (int) java.lang.Math.ceil(bounds.c / d) + 1,

                    (int) java.lang.Math.ceil(bounds.b / d) + 1);
        } else {

            bounds2 = new k(
                    (int) java.lang.Math.ceil(bounds.d / d),

                    (int) java.lang.Math.ceil(bounds.f / d),

                    java.lang.Math.max(1, (int) java.lang.Math.floor(bounds.c / d) - 1),

                    java.lang.Math.max(1, (int) java.lang.Math.floor(bounds.b / d) - 1));
        }
        return bounds2;
    }

    /**
     * True when bounds is set but freeRect is null, which is how placeChildren leaves it when the
     * box fits neither way.
     */
    boolean isLeaf() {
        return bounds != null && freeRect == null;
    }

    /**
     * Rounds the length of freeRect's diagonal up, so c() 3 and d() 4 give 5; returns
     * Integer.MAX_VALUE when there is no freeRect.
     */
    int getDiagonal() {
        if (freeRect != null) {

            return (int) java.lang.Math.ceil(java.lang.Math.sqrt(freeRect.c() * freeRect.c() + freeRect.d() * freeRect.d()));
        }

        return Integer.MAX_VALUE;
    }

    /**
     * A point inside any grown child area is rejected at once. Otherwise, when free is set and
     * freeRect exists, the point must also lie in freeRect. In every other case it is accepted.
     */
    boolean isPointFree(m point) {
        boolean skip = b.sz;
        boolean true_;
        check: {
            if (freeRects != null) {
                y.d.g it = freeRects.a();
                do {
                    if (!it.do_())
                        break;
                    k free = (k) it.for_();
                    true_ = containsPoint(free, point);
                    if (skip)
                        break check;
                    if (true_)
                        return false;
                    it.if_();
                } while (!skip);
            }
            true_ = getFree();
        }
        return (true_ && freeRect != null)
                ? containsPoint(freeRect, point) : true;
    }

    /**
     * Edges count as inside: a must lie from free.d to free.d + free.c, and for_ from free.f to
     * free.f + free.b.
     */
    private static boolean containsPoint(k free, m point) {
        return point.a >= free.d && point.a - free.d <= free.c && point.for_
                >= free.f
                && point.for_ - free.f <= free.b;
    }
}
