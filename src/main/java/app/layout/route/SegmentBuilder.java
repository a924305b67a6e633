/*
 * Wraps another bm: each call to a runs the delegate first, then builds a table of l entries from
 * the same path. getSegments exposes that table until clearSegments drops it. Each path node whose
 * int_() is neither 2 nor 3 gets one entry, holding a PortSegment or a PathInterpolator for each
 * of its elements of kind 0 or 1. Unless the first node has exactly one kind-0 element, slot 0
 * holds a DummySegment placeholder and the real entries start at index 1.
 */
package app.layout.route;

import y.c.bh;
import y.c.h.a.a5;
import y.c.h.a.af;
import y.c.h.a.ai;
import y.c.h.a.bc;
import y.c.h.a.bm;
import y.c.h.a.u;
import app.layout.route.l;
import app.layout.route.n;
import y.d.y_2;

class SegmentBuilder implements bm {
    private bm delegate;
    private l[] segments;

    public SegmentBuilder(bm delegate) {
        this.delegate = delegate;
    }
    public bm getDelegate() {
        return delegate;
    }
    public l[] getSegments() {
        return segments;
    }
    public void clearSegments() {
        segments = null;
    }
    public void a(bh graph, ai path, u cfac, bc bc) {
        // The delegate runs first, so the table reflects the path as the delegate left it.
        delegate.a(graph, path, cfac, bc);

        boolean skip = n.Bj;
        // An empty path gives an empty table rather than null.
        if (path.if_() == 0) {
            segments = new l[0];
            if (!skip)
                return;
        }
        segments = buildSegments(path, cfac);
    }
    private static l[] buildSegments(ai path, u cfac) {
        boolean skip = n.Bj;
        int segmentCount = countSegments(path);
        int portCount = countPorts(path, cfac);
        int offset = 0;
        l[] segments;
        alloc: {
            // Any count other than exactly one kind-0 element, zero included, adds the placeholder
            // slot; for example, 3 qualifying nodes and 2 such elements give length 4.
            if (portCount == 1) {
                segments = new l[segmentCount];
                if (!skip)
                    break alloc;
            }
            // reserve slot 0 for a placeholder segment
            segments = new l[segmentCount + 1];

            l dummy = new l(0);
            dummy.a(new DummySegment());

            segments[0] = dummy;
            offset = 1;
        }
        for (int i1 = 0; i1 < path.if_(); i1++) {
            af node = path.if__2(i1);
            if (node.int_() != 2
                    && node.int_() != 3) {
                // offset advances only for qualifying nodes, so entries sit in consecutive slots
                // and each l holds its own index.
                l segmentInfo = new l(offset);
                segments[offset] = segmentInfo;
                // p0i numbers the nodes created within one entry, in list order, skipping elements
                // of other kinds; it becomes their order.
                int p0i = 0;

                y.d.l i = node.if__2().else_();
                while (i != null) {
                    y_2 e = (y_2) i.a();
                    a5 rpInfo = cfac.a(e);
                    // Elements whose new_() is neither 0 nor 1 add nothing.
                    if (rpInfo.new_() == 0) {
                        PortSegment es = new PortSegment(offset, p0i++, e);

                        segmentInfo.a(es);
                    } else if (rpInfo.new_() == 1) {
                        PathInterpolator li = new PathInterpolator(offset, p0i++, rpInfo.do__2());

                        segmentInfo.a(li);
                    }
                    i = i.do_();
                    if (skip)
                        break;
                }

                ++offset;
            }
            if (skip)
                break;
        }
        return segments;
    }
    private static int countSegments(ai path) {
        boolean skip = n.Bj;
        int count = 0;
        for (int i = 0; i < path.if_(); i++) {
            af node = path.if__2(i);
            int type = node.int_();
            if (skip)
                return type;
            // Must use the same filter as buildSegments, or the table would be too short or would
            // leave slots null.
            if (type != 2 && node.int_() != 3) {
                ++count;
            }
        }
        return count;
    }
    private static int countPorts(ai path, u cfac) {
        boolean skip = n.Bj;
        int count = 0;
        // Only the first node's list is counted; the path needs at least one node, which the empty
        // check in a provides.
        y.d.l start = path.if__2(0).if__2().else_();

        for (; start != null; start = start.do_()) {
            int type = cfac.a((y_2) start.a()).new_();
            if (skip)
                return type;
            if (type == 0) {
                ++count;
            }
        }
        return count;
    }
}
