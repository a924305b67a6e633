/*
 * Moves edge labels onto dummy nodes of a layered layout and back, places labels along path
 * segments, and measures how much room labels need. a(layout, chains, info, dummyFactory) requests
 * dummies from the factory, assigns each label to one collected node in a per-node map registered
 * under the class name plus .map, and then calls the private sizing a(...), which stacks the
 * labels and sets node size and two reference points. The five-argument a(...) must run later: it
 * reads and unregisters that map, shifts the labels by the node box, resets the nodes and calls
 * do_() on the given dummies. The segment placers and the measuring overloads work directly on the
 * label arrays, and labels they handle are passed to void_.a.
 */
package y.c.g.a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import layout.sequence.a_2;

/**
 * Places edge labels on label dummy nodes and along edge paths.
 */
class ao {
    /**
     * Receives labels through its a(...) overloads: with a side in the sizing and measuring steps,
     * and without one once a label has been positioned or moved back.
     */
    private y.c.bm void_;
    /**
     * Starts false, but the only constructor sets it to true, so dummies go only after groups with
     * labels until a(false) is called.
     */
    private boolean byte_ = false;

    /**
     * Gap of 10 used as the margin from a segment end, between centered labels along a segment,
     * between stacked entries in the measuring method, and around any non-zero measured extent.
     */
    static final double for_ = 10d;
    /**
     * Gap of 10 between labels stacked on a dummy node and between side labels lined up along a
     * segment.
     */
    static final double long_ = 10d;

    static final int int_ = 0;
    static final int a = 1;

    /**
     * Values for the mode argument of the measuring a(...): do_ lines side labels up in sides and
     * keeps the largest height in bt; any other value, such as case_, stacks them in bt and keeps
     * the largest width in sides.
     */
    static final byte do_ = 0;
    static final byte case_ = 1;

    private static final double try_ = 0.001;

    /**
     * Key under which the static a(ao, graph) stores the instance and a(graph) reads it back;
     * if_(graph) removes it.
     */
    private static final Object else_ = "y.layout.hierarchic.incremental.EdgeLabelingSupport.InstanceDPKey";

    /**
     * Shared non-reversed comparator; it holds no state besides its flag, so one instance serves
     * every call.
     */
    private static final Comparator goto_ = new a(false);

    /**
     * Filters for the labelMode argument: new_ keeps every label, if_ keeps only labels whose s()
     * or A() holds, char_ keeps only the others, and any other value drops all labels.
     */
    static final byte new_ = (byte) 0;
    static final byte char_ = (byte) 1;
    static final byte if_ = (byte) 2;

    /**
     * Orders labels by the side byte m() of their long_() object, then, for equal sides, by the
     * layer byte y(): side 1 comes first and side 2 last, other sides tie, and within one side
     * layer 16 precedes 32, which precedes all other layers. With the flag set, obj2 is compared
     * with obj1, reversing the order.
     */
    static final class a implements Comparator {
        boolean a;

        a(boolean reversed) {
            this.a = reversed;
        }

        public int compare(Object obj1, Object obj2) {
            a_2 elm1;
            a_2 elm2;
            if (a) {
                elm1 = ((y.c.o)obj2).long_();
                elm2 = ((y.c.o)obj1).long_();

                if (j.kL) {
                    elm1 = ((y.c.o)obj1).long_();
                    elm2 = ((y.c.o)obj2).long_();
                }
            } else {
                elm1 = ((y.c.o)obj1).long_();
                elm2 = ((y.c.o)obj2).long_();
            }


            final byte layer1 = elm1.y();
            final byte layer2 = elm2.y();

            final byte side1 = elm1.m();
            final byte side2 = elm2.m();

            if(side1 == side2) {
                //both on same side
                if(layer1 == layer2) {
                    return 0;
                }

                // Example: same side with layers 32 and 5 gives -1, so the 32 label comes first;
                // layers 5 and 7 give 0.
                if (layer1 == 16) {
                    return -1;
                }
                if (layer2 == 16) {
                    return 1;
                }

                if (layer1 == 32) {
                    return -1;
                }
                if (layer2 == 32) {
                    return 1;
                }

                return 0;
            }

            //the side of the label determines the result, not the layer
            switch (side1) {
                // Different sides: side 1 precedes anything and side 2 follows anything; sides 2
                // and 1 return 1 here without looking at side2, and sides 0 and 4 fall through to
                // 0.
                case 1:
                    return -1;
                case 2:
                    return 1;
            }
            switch (side2) {
                case 1:
                    return 1;
                case 2:
                    return -1;
                default:
                    return 0;
            }
        }
    }

    /**
     * Enables the restriction to labeled groups; the adjuster then receives each label this class
     * places or measures.
     */
    public ao(y.c.bm adjuster) {
        this.void_ = adjuster;
        byte_ = true;
    }

    /**
     * Stores the value y.a.i.a builds from labeling under else_; a(graph) reads it back through
     * for_(graph), so both rely on the same key.
     */
    static void a(ao labeling, y.d.d graph) {
        graph.a(else_, y.a.i.a(labeling));
    }

    /**
     * A null graph, or one without a value under else_, is left as is.
     */
    static void if_(y.d.d graph) {
        if (graph != null) {
            if (graph.if__2(else_) != null) {
                graph.int__4(else_);
            }
        }
    }

    /**
     * Returns null when nothing is registered under else_.
     */
    static ao a(final y.d.d graph) {
        y.d.k dp = graph.if__2(else_);
        if (dp == null) {
            return null;
        }
        return (ao) dp.for_(graph);
    }

    /**
     * Inserts label dummies between the layout groups and assigns the edge labels to dummy nodes.
     * The assignment is undone by {@link #a(y.c.bh, ak, v, bf, List)}.
     *
     * @param layout the layouted graph
     * @param chains the layout groups
     * @param info supplies helper data
     * @param dummyFactory creates the dummies between the layout groups
     * @return the added dummies or null if the graph has no label data provider
     *
     * @see #a(y.c.bh, ak, v, bf, List)
     */
    public List a(final y.c.bh layout, ak chains, v info,
                            bf dummyFactory) {
        final boolean guard = j.kL;
        //do nothing if no label map exists
        if (!a(layout)) {
            // Without a label provider there is nothing to assign; callers get null rather than an
            // empty list, and the undo method returns early on the same test.
            return null;
        }

        List dummiesAdded = new ArrayList(60);

        final y.d.k labelMap = if__2(layout);

        // Decides per group whether a dummy goes after it; chains.if_() is read on every pass, so
        // groups the factory adds count toward the bound.
        for (int i = 0; i < chains.if_(); i++) {
            ah layoutGroup = chains.if__2(i);

            // With byte_ false the scan below is skipped and every group but the last gets a dummy
            // after it.
            boolean hasLabel = (byte_ == false);

            y.d.l handle = layoutGroup.a().else_();
            // Walks the group's node list and, for nodes whose info type new_() is not 1, the edge
            // chain from goto_() advanced by i(), stopping at the first edge with a non-empty
            // label array.
            while (!hasLabel && handle != null) {
                final y.d.y_2 dummy = (y.d.y_2) handle.a();
                a8 ia = info.a(dummy);

                if (ia.new_() != 1) {
                    y.d.h edge = dummy.goto_();
                    while (!hasLabel && edge != null) {
                        a8 sourceInfo = info.a(edge.h());
                        y.c.o[] labels = null;

                        // When the edge's h() node has type 1, labels are looked up under that
                        // node's do__3() edge, the same edge the transfer loop below reads labels
                        // for.
                        if (sourceInfo.new_() == 1) {
                            labels = (y.c.o[]) labelMap.for_(sourceInfo.do__3());
                            if(guard) {
                                labels = (y.c.o[]) labelMap.for_(edge);
                            }
                        } else {
                            labels = (y.c.o[]) labelMap.for_(edge);
                        }

                        if (labels != null && labels.length > 0) {
                            hasLabel = true;
                        }
                        edge = edge.i();
                    }
                }

                handle = handle.do_();
            }

            // The pre-increment hands i + 1 to the factory and also advances i, so the group then
            // at i + 1 is not scanned and the loop resumes at i + 2. Example with byte_ true: if
            // only group 0 has labels, a dummy is requested at 1 and scanning continues at index
            // 2.
            if ((!byte_ || hasLabel) && i < chains.if_() - 1) {
                //need dummy between layout group i and i + 1
                dummiesAdded.add(dummyFactory.if_(true, ++i));
            }
        }

        // Scratch buffer reused for every edge; only entries 0 to last - 1 written for the current
        // edge are read, so leftovers from earlier edges are never used. Its length is the group
        // count after insertion.
        final y.d.y_2[] labelNodes = new y.d.y_2[chains.if_()]; //temporary store dummy nodes w/ labels ordered

        // Per-node label lists, registered under the class name plus .map so the undo method finds
        // and disposes of them under the same name.
        y.d.i tags = layout.f();
        layout.a(this.getClass().getName() + ".map", tags);

        //transfer labeling
        EDGES: for (y.d.z ec = layout.int__3(); ec.do_(); ec.if_()) {
            // Only edges whose j() node is not of type 1 and whose h() node is are processed, so
            // each run of type-1 nodes reached this way is handled in one pass.
            y.d.h edge = ec.f();
            a8 linfo = info.a(edge.j());
            a8 tinfo = info.a(edge.h()); //get dummy node data

            if(guard) {
                return dummiesAdded;
            }

            if(linfo.new_() == 1 || tinfo.new_() != 1)
                continue EDGES;

            // Labels come from the first type-1 node's do__3() edge, and bendInfo for that edge
            // supplies the direction flag used below.
            y.d.h realEdge = tinfo.do__3();
            bj bendInfo = info.a(realEdge);
            y.c.o[] labels = a(layout, realEdge);

            if (labels == null || labels.length <= 0) {//nothing todo - skip edge
                continue EDGES;
            }

            // collect the dummy nodes of the edge
            int last = 0;
            // Follows h() and goto_() while nodes are of type 1, keeping only those whose group,
            // found through try_(), reports for_() as 0 or 1; last counts them.
            y.d.h next = edge;
            tinfo = info.a(next.h());
            while (tinfo.new_() == 1) {
                y.d.y_2 dp = next.h();
                final byte ln = chains.if__2(tinfo.try_()).for_();
                if(guard) {
                    continue EDGES;
                }
                if (ln == 0 || ln == 1) {
                    labelNodes[last++] = dp;
                }
                next = dp.goto_();

                tinfo = info.a(next.h());//get dummy node data
            }

            // A run without any such node leaves no place for its labels, which is treated as an
            // inconsistent state.
            if (last < 1) {
                throw new IllegalStateException("Did not find edge label position");
            }

            // assign each label to one of the collected nodes
            boolean down = bendInfo.for_();
            // Picks a collected node per label; down swaps the ends used by s() and C(). Example
            // with last = 5 and down true: s() gives 4, A() gives 2, C() gives 0, a label whose
            // side maps to 0 gives 2, any other gives 0. Every index lies in 0 to last - 1 because
            // last is at least 1.
            LABELS: for (int i = 0; i < labels.length; i++) {
                int ln;
                a_2 elm = labels[i].long_();
                if(guard) {
                    continue EDGES;
                }

                if (elm.s()) {
                    ln = (down) ? (last - 1) : 0;
                } else if (elm.A()) {
                    ln = last / 2;
                } else if (elm.C()) {
                    ln = (down) ? 0 : (last - 1);
                } else if (a(elm) == 0) {
                    ln = last / 2;

                    if(guard) {
                        ln = 0;
                    }
                } else {
                    ln = 0;
                }

                y.d.y_2 labelDummy = labelNodes[ln];
                a(labelDummy, labels[i], tags);
            }
        }

        // Sizes each node that received labels and positions the labels relative to it; the undo
        // method later adds the node box values to these positions.
        a(layout, info, tags);

        return dummiesAdded;
    }

    /**
     * Source of the label arrays per edge, read under y.c.y_2.h; protected, so a subclass can
     * supply another. With a null result the public methods skip or measure nothing.
     */
    protected y.d.k if__2(final y.c.bh layout) {
        return layout.if__2(y.c.y_2.h);
    }

    private boolean a(y.d.y_2 n, final a8 info) {
        return (n.void_() > 0 && info.new_() != 1 && info.new_() != 11);
    }

    /**
     * Creates n's list on first use; a label added twice appears twice.
     */
    private void a(y.d.y_2 n, y.c.o label, y.d.i nm) {
        List l = (List) nm.for_(n);
        if (l == null) {
            l = new ArrayList(6);
            nm.a(n, l);
        }

        l.add(label);
    }

    /**
     * Largest case_() over the list, 0 for an empty list.
     */
    double if__3(final List labels) {
        double me = 0;
        for (int i = 0; i < labels.size(); i++) {
            y.c.o lbp = (y.c.o) labels.get(i);
            me = Math.max(lbp.case_(), me);
            if (j.kL) {
                return me;
            }
        }
        
        return me;
    }

    /**
     * For each node with labels in tags: measures how far labels reach on either side of a
     * dividing line, stacks them by side group, then sets node size and two reference points so
     * the labels fit.
     */
    private void a(final y.c.bh layout, v info, y.d.i tags) {
        final boolean guard = j.kL;
        List top = new ArrayList(10);
        List bottom = new ArrayList(10);
        List center = new ArrayList(10);

        NDS: for (y.d.e nc = layout.b(); nc.do_(); nc.if_()) {
            y.d.y_2 n = nc.c();
            List ll = (List) tags.for_(n);
            double maxRight = 0;
            double maxLeft = 0;
            double maxCenter = 0;
            double width = 0;
            if (ll == null) { //no labels here
                continue NDS;
            }

            y.c.o[] labels = (y.c.o[]) ll.toArray(new y.c.o[ll.size()]);

            // Every tagged node must resolve to an edge through do__3(), since the direction flag
            // comes from that edge's info.
            y.d.h realEdge = info.a(n).do__3();
            if (realEdge == null) {
                throw new IllegalStateException("realEdge == null: Cannot be!!!");
            }
            bj dpi = info.a(realEdge);

            boolean vertical = dpi.for_();

            LABELS: for (int i = 0; i < labels.length; i++) {
                y.c.o label = labels[i];
                if(guard) {
                    continue NDS;
                }

                // Each label gets side if_ on vertical edges and for_ otherwise before its extent
                // is read.
                y.c.a4 side = (vertical) ? y.c.a4.if_ : y.c.a4.for_;

                void_.a(layout, label, side);

                a_2 elm = label.long_();

                // Labels with e() are centered on the divider and count only through maxCenter;
                // the others add their width case_() plus the offset a(label) to maxLeft when g()
                // differs from vertical, else to maxRight.
                if (elm.e()) {
                    maxCenter = Math.max(maxCenter, label.case_());
                } else {
                    final boolean reversed = elm.g();
                    if ((reversed ^ vertical)) {
                        maxLeft = Math.max(maxLeft, label.case_() + a(label));
                        if (guard) {
                            maxRight = Math.max(maxRight, label.case_() + a(label));
                        }
                    } else {
                        maxRight = Math.max(maxRight, label.case_() + a(label));
                    }
                }
            } //end-for all labels

            // A centered label needs half its width on each side of the divider. Example:
            // maxCenter 60, maxLeft 20, maxRight 40 gives maxLeft 30 and leaves maxRight at 40.
            if (maxCenter > 2 * maxLeft) {
                maxLeft = maxCenter / 2;
            }

            if (maxCenter > 2 * maxRight) {
                maxRight = maxCenter / 2;
            }

            // stack the labels grouped by their side type
            byte[] sides = {1, 4, 0, 2};
            // Labels are stacked from y = 0 downward in four passes for side values 1, 4, 0, 2 in
            // that order; a(elm) folds 7 into 0, and labels with any other side get no position
            // here. lastHeight carries the bottom of one pass into the next.
            double lastHeight = 0;
            TRY_ALL: for (int i = 0; i < sides.length; i++) {
                top.clear();
                bottom.clear();
                center.clear();

                for (int j = 0; j < labels.length; j++) {
                    y.c.o label = labels[j];
                    a_2 elm = label.long_();
                    int side = a(elm);

                    if(guard) {
                        continue TRY_ALL;
                    }

                    if (side == sides[i]) {
                        if (elm.e()) {
                            center.add(label);
                            continue;
                        }

                        final boolean reversed = elm.g();
                        if ((reversed ^ vertical)) {

                            top.add(label);

                            if(guard) {
                                bottom.add(label);
                            }
                        } else {
                            bottom.add(label);
                        }

                    }
                }

                // Both columns start at the bottom of the previous pass and grow independently; a
                // long_ gap comes before a label unless its column is still at 0.
                double ty = lastHeight, by = lastHeight;

                //place top
                for (int j = 0; j < top.size(); j++) {
                    if(guard) {
                        continue TRY_ALL;
                    }

                    if (ty > 0) {
                        ty += long_;
                    }

                    y.c.o label = (y.c.o) top.get(j);

                    // This list starts at the divider x = maxRight plus the offset and extends
                    // right, within maxLeft; the bottom list ends at the divider and extends left,
                    // within maxRight.
                    label.a(maxRight + a(label), ty);

                    ty += label.goto_();
                }//end-for each label above

                //place bottom
                for (int j = 0; j < bottom.size(); j++) {
                    if(guard) {
                        continue TRY_ALL;
                    }

                    if (by > 0) {
                        by += long_;
                    }

                    y.c.o label = (y.c.o) bottom.get(j);
                    label.a(maxRight - label.case_() - a(label), by);

                    by += label.goto_();
                }//end-for each label below

                // Example: a pass with a top label of height 20 and a bottom label of height 30
                // ends at 30; a next pass with one top label of height 15 puts it at 40 and ends
                // at 55.
                lastHeight = Math.max(ty, by);

                //place center
                for (int j = 0; j < center.size(); j++) {
                    if(guard) {
                        continue TRY_ALL;
                    }

                    if (lastHeight > 0) {
                        lastHeight += long_;
                    }

                    y.c.o label = (y.c.o) center.get(j);
                    // Centered labels sit below both columns, centered on the divider.
                    label.a(maxRight - (label.case_() * 0.5), lastHeight);

                    lastHeight += label.goto_();
                }//end-for each center label
            }

            // Example: maxLeft 30 and maxRight 40 give width 70, and both points below get x = 40
            // - 35 = 5.
            width = maxLeft + maxRight;
            layout.a(n, width, lastHeight);

            //adjust label node size
            y.b.m pos = new y.b.m(maxRight - 0.5 * (width), -0.5 * lastHeight);
            // The points at x = maxRight - width/2 and y = -lastHeight/2 and +lastHeight/2 are set
            // for n.d() and n.goto_().
            layout.do__6(n.d(), pos);
            pos = new y.b.m(maxRight - 0.5 * (width), 0.5 * lastHeight);
            layout.a(n.goto_(), pos);

            //mirror the label positions vertically
            if (vertical) {
                // For vertical edges each label's y is mirrored in the node height. Example:
                // lastHeight 55 and a label of height 15 at y 40 give 55 - 15 - 40 = 0.
                for (int i = 0; i < labels.length; i++) {
                    y.c.o label = labels[i];
                    if(guard) {
                        continue NDS;
                    }

                    label.a(label.else_(), lastHeight - label.goto_() - label.c());
                }
            }

        }//end-for nodes
    }

    /**
     * Null when there is no provider or no entry for edge.
     */
    public y.c.o[] a(final y.c.bh layout, y.d.h edge) {
        y.d.k mapDpKey = if__2(layout);
        if (mapDpKey == null) {
            return null;
        }

        return (y.c.o[]) mapDpKey.for_(edge);
    }

    /**
     * Null when n has no list in nm.
     */
    private y.c.o[] a(y.d.y_2 n, y.d.i nm) {
        List ll = (List) nm.for_(n);
        if (ll != null) {
            return (y.c.o[]) ll.toArray(new y.c.o[ll.size()]);
        }
        return null;
    }

    private boolean a(final y.c.bh layout) {
        if (this.if__2(layout) == null) {
            return false;
        }
        return true;
    }

    /**
     * Moves the labels assigned by {@link #a(y.c.bh, ak, v, bf)} back to the edges
     * and resets the label dummy nodes.
     *
     * @param layout the layouted graph
     * @param chains  not required here
     * @param info layout data for reading edge information
     * @param removeDummyFactory not required here
     * @param removeDummies dummies on which <code>do_()</code> is called
     */
    public void a(final y.c.bh layout, ak chains, v info,
                              bf removeDummyFactory, List removeDummies) {
        final boolean guard = j.kL;
        //do nothing if no label map exists
        if (!a(layout)) {
            // Same test as the assignment step, so without a provider neither the map nor the
            // dummies are touched.
            return;
        }

        // Reads the map under the name the assignment step used and unregisters that name; the map
        // itself is disposed only after the loop, which still reads from it.
        final String tagName = this.getClass().getName() + ".map";
        y.d.i tags = (y.d.i) layout.if__2(tagName);
        layout.int__4(tagName);

        NODES: for (y.d.e nc = layout.b(); nc.do_(); nc.if_()) {
            y.d.y_2 n = nc.c();

            if(guard) {
                break NODES;
            }

            y.c.o[] labels = a(n, tags);
            if (labels == null || labels.length <= 0) {
                continue NODES;
            }

            a8 ia = info.a(n);

            if (ia.do__3() == null) {
                throw new IllegalStateException("realEdge == null: Cannot be!!!");
            }

            y.c.as ndim = layout.j(n);
            double lbx = ndim.do_();
            double lby = ndim.a();

            //move labels by the node position
            for (int i = 0; i < labels.length; i++) {
                y.c.o label = labels[i];

                if(guard) {
                    continue NODES;
                }

                // Adds the box values do_() and a() to the positions set in the sizing step, then
                // hands the moved label to void_.a.
                label.a(label.else_() + lbx, label.c() + lby);

                void_.a(layout, label);
            }

            // px and py are read before n.d() and n.goto_() are reset to y.b.m.if_ and
            // ndim.if__2(0, 0) is called; ndim.a(px, py) then gets the values read first.
            double px = layout.b(n.d()).a;  //get dummy pos
            double py = layout.b(n); //get dummy pos
            ndim.if__2(0, 0);
            layout.a(n.goto_(), y.b.m.if_);
            layout.do__6(n.d(), y.b.m.if_);
            ndim.a(px, py);//update box
        }//end-for

        // Each entry must be an ah, or the cast fails.
        for (int i = 0; i < removeDummies.size(); i++) {
            ah go = (ah) removeDummies.get(i);
            go.do_();

            if(guard) {
                return;
            }
        }

        layout.a(tags);
    }


    /**
     * False only when loop.k() holds, the path has byte_() of 3 and its first segment satisfies
     * else_(); if__4 then looks for new_() segments instead of else_() ones.
     */
    boolean a(y.d.h loop, y.b.w path){
        y.b.g gs = path.a(0);
        return (!loop.k() || !gs.else_() || path.byte_() != 3);
    }
    /**
     * Places the labels of all edges for which <code>k()</code> holds.
     *
     * @param layout the layouted graph
     * @param chains  not required here
     * @param info not required here
     */
    public void if__4(final y.c.bh layout, ak chains, v info) {
        final boolean guard = j.kL;
        // Only edges with k() and a non-empty label array are handled.
        EDGES: for (y.d.z ec = layout.int__3(); ec.do_(); ec.if_()) {
            y.d.h edge = ec.f();
            if(guard) {
                break EDGES;
            }

            if (!edge.k()) {
                continue EDGES;
            }
            y.c.o[] labels = a(layout, edge);
            if (labels == null || labels.length <= 0) {
                continue EDGES;
            }

            final y.b.w path = layout.g(edge);
            final int size = path.byte_();

			// The upward scan from segment 1 places non-C() labels on the first fitting inner
			// segment (down true), the downward scan from size - 2 places C() labels on the last
			// one (down false), so each label is placed by at most one scan. With fewer than three
			// segments or no fitting one, labels are only passed to void_.a below.
			boolean drawOnSide = a(edge, path);
			int l = 1;
            if(size >= 3){
				// oberes label segment
				for(; l < size-1; l++){
					final y.b.g seg = path.a(l);
					if(guard) {
						break;
					}
					if (seg.else_() && drawOnSide) {
						a(seg, labels, true, true, layout);
						break;
					}
					if (seg.new_() && !drawOnSide) {
						a(seg, labels, true, layout);
						break;
					}
				}
				// Restarts from the last inner segment, since the first scan may have stopped
				// anywhere.
				l = size - 2;
				// unteres label segment
				for(; l > 0; l--){
					final y.b.g seg = path.a(l);
					if(guard) {
						break;
					}
					if (seg.else_() && drawOnSide) {
						a(seg, labels, false, false, layout);
						break;
					}
					if (seg.new_() && !drawOnSide) {
						a(seg, labels, false, layout);
						break;
					}
				}
			}

            // Every label of the edge goes to void_.a, whether or not a segment was found.
            LABELS: for (int i = 0; i < labels.length; i++) {
                y.c.o label = labels[i];
                if(guard) {
                    break EDGES;
                }

                void_.a(layout, label);
            } //end-for each label
        } //end-for all edges
    }

    /**
     * Example: char_() of 4 gives bends 3 and checks segments 0 and 2 for else_(); with fix,
     * char_() of 6 checks segments 0 and 4; any other count gives false.
     */
    private boolean a(y.b.w p, boolean fix){
        int bends = p.char_()-1;
        if(bends == 3 || (fix && bends == 5)){
            y.b.g s0 = p.a(0);
            y.b.g s1 = p.a(bends-1);
            return s0.else_() && s1.else_();
        }else{
            return false;
        }
    }

    private boolean a(y.b.w p){
        if(p.byte_() <= 1)
            return true;

        boolean edgeDown = false;
        boolean sideUp = false;
        for (int l = 0; l < p.byte_(); l++) {
            final y.b.g segment = p.a(l);
            final double dy = segment.do_();
            if(j.kL){
                break;
            }

            if(dy > 0){
                if(segment.else_()){
                    sideUp = true;
                    if(j.kL){
                        edgeDown = true;
                    }
                } else {
                    edgeDown = true;
                }
            }
        }

        return !edgeDown || !sideUp;
    }

    /**
     * Places the labels of the edges of all layout groups on the first and the last
     * suitable segment of their paths.
     */
	public void a(final y.c.bh layout, ak chains, v info) {
		final boolean guard = j.kL;
		// Walks, per group, the edge list from int_().else_(); for edges without labels the cursor
		// is advanced before continue, which skips the advance at the loop's end.
		for(int l = 0; l < chains.if_(); l++){
			y.d.l backEdges = chains.if__2(l).int_().else_();
			BACKEDGES: while(backEdges != null){
				y.d.h be = (y.d.h)backEdges.a();

				if(guard){
					break BACKEDGES;
				}
				y.c.o[] labels = a(layout, be);
				if (labels == null || labels.length <= 0) {
					backEdges = backEdges.do_();
					continue;
				}

				final y.b.w path = layout.g(be);
				// down decides, through a(path, down), whether a bend count of 5 also qualifies
				// for the first and last segments.
				final boolean down = info.a(be).do_().if__3().int__2() != 0;

				// When drawOnSide, non-C() labels go on segment 0 and C() labels on the last;
				// otherwise on the first else_() segment after segment 0 and the last one before
				// the final segment. Without such a segment those labels keep their positions and
				// still go to void_.a.
				boolean drawOnSide = a(path, down);
				if(drawOnSide){
					a(path.a(0), labels, true, false, layout);
				}else {
					// first side segment after the first segment
					for (int j = 1; j < path.byte_(); j++) {
						final y.b.g s = path.a(j);
						if (s.else_()) {
							a(s, labels, true, true, layout);
							break;
						}
					}
				}

				if(drawOnSide){
					a(path.a(path.byte_()-1), labels, false, true, layout);
				}else{
					// last side segment before the last segment
					for (int j = path.byte_()-2; j >= 0; j--) {
						final y.b.g s = path.a(j);
						if(guard){
							break BACKEDGES;
						}
						if (s.else_()) {
							a(s, labels, false, false, layout);
							break;
						}
					}
				}

				for (int i = 0; i < labels.length; i++) {
					y.c.o label = labels[i];
					if(guard){
						break BACKEDGES;
					}

					void_.a(layout, label);
				} //end-for each label
				backEdges = backEdges.do_();
			}
		}
	}

    /**
     * Lays labels along seg with start.a() as the fixed coordinate: side labels go beside it and
     * centered ones across it, stacked along the if_() range of start and end. down picks which
     * labels are placed (non-C() when true, C() when false) and the walk direction over the
     * ordered copy.
     */
    private void a(y.b.g seg, y.c.o[] labels, boolean down, y.c.bh layout){
        final boolean guard = j.kL;
        final y.b.m start = seg.byte_();
        final y.b.m end = seg.int_();

        y.c.o[] sortedLabels = new y.c.o[labels.length];
        for (int i = 0; i < labels.length; i++) {
            sortedLabels[i] = labels[i];
            if(guard){
                break;
            }
        }
        a(sortedLabels);
        // labelSide follows the sign of case_(); swapSides decides whether stacking starts at the
        // low end plus for_ and grows, or at the high end minus for_ and shrinks, each label then
        // taking [cursor - h, cursor].
        y.c.a4 labelSide = (seg.case_() > 0) ? y.c.a4.for_ : y.c.a4.if_;
        boolean swapSides =
                labelSide == y.c.a4.for_ && down ||
                labelSide == y.c.a4.if_ && !down;

        final double ay = start.a();

        double rightUpper = (swapSides)?Math.min(start.if_(), end.if_())+for_: Math.max(start.if_(), end.if_())- for_;
        double rightLower = rightUpper;
        double lastLevel = -1;


        int start1, end1, delta;
        if(down){
            start1 = 0;
            end1 = sortedLabels.length;
            delta = 1;
        } else {
            start1 = sortedLabels.length-1;
            end1 = -1;
            delta = -1;
        }
        LABELS: for (int i = start1; i != end1; i += delta) {
            y.c.o le = sortedLabels[i];

            if(guard){
                break;
            }
            a_2 elm = le.long_();

            // On a new side value both cursors jump to the one furthest along, so the next group
            // starts past every earlier label; this runs before the C() filter, so skipped labels
            // still separate groups.
            if (elm.m() != lastLevel) {
                rightLower = rightUpper = (swapSides)?Math.max(rightLower, rightUpper):Math.min(rightLower, rightUpper);

                lastLevel = elm.m();
            }

            if(down && elm.C()){
                    continue;
            }else if(!down && !elm.C()){
                continue;
            }

            final double w = le.case_();
            final double h = le.goto_();
            // Side labels go before ay, ending at offset a(le), when a(elm, labelSide) holds, else
            // after ay starting at that offset; each side has its own cursor moving by h plus
            // long_.
            if(elm.p() || elm.g()){
                if(a(elm, labelSide)){
                    final double ly = (swapSides)?rightUpper: rightUpper-h;
                    le.a(ay-w-a(le), ly);
                    rightUpper += (long_ + h)*((swapSides)?1:-1);
                    continue LABELS;
                }else{
                    final double ry = (swapSides)?rightLower:rightLower-h;
                    le.a(ay+a(le), ry);
                    rightLower += (long_ + h)*((swapSides)?1:-1);
                    continue LABELS;
                }
            }

            // A label without p() or g() is centered on ay at the further cursor and moves both
            // past it by for_. Example with swapSides and low end 100: cursors start at 110; a
            // side label of height 20 sits at 110 and moves its cursor to 140; a centered label of
            // height 10 then sits at 140 and both cursors become 160.
            final double y = (swapSides)? Math.max(rightUpper, rightLower): Math.min(rightUpper, rightLower)-h;
            le.a(ay - w * 0.5, y);
            rightLower = rightUpper = y + ((swapSides)?h + for_:-for_);
        }
    }

    /**
     * Passes the array and goto_ to y.a.w.a; callers pass a copy and then walk it by index,
     * relying on the order that leaves.
     */
    private void a(y.c.o[] labels){
        y.a.w.a(labels, goto_);
    }

    private void a(final List labels){
        y.a.w.a(labels, goto_);
    }

    /**
     * Counterpart with axes swapped: start.if_() is the fixed coordinate, labels stack along the
     * a() range, labelSide follows the sign of try_(), and swapSides depends on side. down still
     * picks the C() labels, but the walk goes forward only when down equals side.
     */
    private void a(y.b.g seg, y.c.o[] labels, boolean down, boolean side, y.c.bh layout){
        final boolean guard = j.kL;
        final y.b.m start = seg.byte_();
        final y.b.m end = seg.int_();

        y.c.o[] sortedLabels = new y.c.o[labels.length];
        for (int i = 0; i < labels.length; i++) {
            sortedLabels[i] = labels[i];
            if(guard){
                break;
            }
        }
        a(sortedLabels);

        y.c.a4 labelSide = (seg.try_() > 0)  ? y.c.a4.int_: y.c.a4.do_;
        boolean swapSides =
                labelSide == y.c.a4.int_ && side ||
                labelSide == y.c.a4.do_ && !side ;

        final double ax = start.if_();
        double leftExt = (swapSides)?Math.min(start.a(), end.a())+for_: Math.max(start.a(), end.a())-for_;

        double rightUpper = leftExt;
        double rightLower = leftExt;
        double lastLevel = -1;


        int start1, end1, delta;
        // Example: down true and side false give up false, so the copy is walked from its end.
        boolean up = (down && side) || (!down && !side);
        if(!up){
            start1 = sortedLabels.length-1;
            end1 = -1;
            delta = -1;
        } else {
            start1 = 0;
            end1 = sortedLabels.length;
            delta = 1;
        }
        LABELS: for (int i = start1; i != end1; i += delta) {
            y.c.o le = sortedLabels[i];
            if(guard){
                break;
            }
            a_2 elm = le.long_();

            if (elm.m() != lastLevel) {
                rightUpper = rightLower = (swapSides)?Math.max(rightLower, rightUpper):Math.min(rightLower, rightUpper);
                lastLevel = elm.m();
            }

            if(down && elm.C()){
                    continue;
            }else if(!down && !elm.C()){
                continue;
            }

            final double w = le.case_();
            final double h = le.goto_();
            if(elm.p() || elm.g()){
                if(a(elm, labelSide)){
                    final double lx = (swapSides)?rightUpper: rightUpper-w;
                    le.a(lx, ax-h-a(le));
                    rightUpper += (long_ + w)*((swapSides)?1:-1);
                    continue LABELS;
                }else{
                    final double rx = (swapSides)?rightLower:rightLower-w;
                    le.a(rx, ax+a(le));
                    rightLower += (long_ + w)*((swapSides)?1:-1);
                    continue LABELS;
                }
            }

            // Centered labels are centered on ax and move both cursors on by long_.
            final double x = (swapSides)? Math.max(rightUpper, rightLower): Math.min(rightUpper, rightLower)-w;
            le.a(x, ax - h * 0.5);
            rightUpper = rightLower = x + ((swapSides)?w + long_:-long_);
        }
    }

    /**
     * True for g() labels with side if_ or int_ and for p() labels with side for_ or do_; callers
     * then use the first cursor or slot 0.
     */
    private boolean a(a_2 elm, y.c.a4 side){

        return (elm.g() && (side == y.c.a4.if_ || side == y.c.a4.int_)) ||
                (elm.p() && (side == y.c.a4.for_ || side == y.c.a4.do_));
    }

    public boolean a() {
        return byte_;
    }

    /**
     * If set, label dummies are only inserted after layout groups whose edges carry labels;
     * otherwise after every layout group but the last.
     *
     * @param enabled whether dummies are restricted to groups with labels
     */
    public void a(boolean enabled) {
        this.byte_ = enabled;
    }

    /**
     * Uses try_() for else_() segments and case_() otherwise.
     */
    private boolean a(final y.b.g seg){
        if(seg.else_()){
            return (seg.try_() > 0);
        } else {
            return (seg.case_() > 0);
        }
    }

    /**
     * Takes orientation from seg.else_() and the side flag from a(seg).
     */
    public y.b.i a(final y.c.bh layout, y.d.h e, byte mode, double[] r1, final y.b.g seg) {
        return a(layout, e, mode, r1, seg.else_(), a(seg));
    }

    public y.b.i a(final y.c.bh layout, y.d.h e, byte mode, double[] r1, boolean horizontal, boolean sideOrLeft) {
        return a(layout, e, mode, r1, horizontal, sideOrLeft, new_);
    }

    /**
     * Measures room for e's labels without a segment position: sides[0..1] and bt[0..1] sum
     * extents, r1 (length at least 2) receives bt when horizontal and sides otherwise, and the
     * result holds the totals x and y. An edge without labels yields (0, 0) and zeros in r1.
     */
    public y.b.i a(final y.c.bh layout, y.d.h e, byte mode, double[] r1, boolean horizontal, boolean sideOrLeft, byte labelMode) {
        final boolean guard = j.kL;
        y.c.a4 labelSide = (horizontal)?((sideOrLeft)?y.c.a4.int_: y.c.a4.do_):((sideOrLeft)?y.c.a4.for_: y.c.a4.if_);
        double[] sides = {0, 0};

        double[] bt = {0, 0};

        y.c.o[] labels = a(layout, e);

        if(labels != null && labels.length > 0){
            List accepted = new ArrayList();
            for (int i = 0; i < labels.length; i++) {
                y.c.o lp = labels[i];
                a_2 elm = lp.long_();

                if(labelMode != new_){
                    boolean isSpecial = elm.s() || elm.A();

                    if(!(labelMode == if_ && isSpecial) && !(labelMode == char_ && !isSpecial)){
                        continue;
                    }
                }



                accepted.add(lp);
                // Accepted labels go to void_.a with labelSide before they are measured.
                void_.a(layout, lp, labelSide);
            }
            a(accepted);
            byte lastLevel = -1;


            Iterator iter = accepted.iterator();
            LABELS: while(iter.hasNext()){
                y.c.o lp = (y.c.o)iter.next();
                a_2 elm = lp.long_();
                if(guard){
                    break;
                }

                // A new side value closes the previous group: horizontal evens sides to the larger
                // value, otherwise bt, so the next group starts beyond both.
                if(elm.m() != lastLevel){
                    if(horizontal){
                        sides[0] = sides[1] = Math.max(sides[0], sides[1]);
						if(guard){
							bt[0] = bt[1] = Math.max(bt[0], bt[1]);
						}
                    }else{
                        bt[0] = bt[1] = Math.max(bt[0], bt[1]);
                    }
                    lastLevel = elm.m();
                }

                if(elm.p() || elm.g()){
                    final boolean lr = a(elm, labelSide);

                    // Side labels fill slot 0 when a(elm, labelSide) holds, else slot 1. In do_
                    // mode they line up in sides with a long_ gap (the first non-horizontal one
                    // starts at its offset) and bt keeps the largest height; otherwise they stack
                    // in bt with a for_ gap and sides keeps the largest width.
                    final int siter = (lr)? 0: 1;
                    final int btiter = (horizontal)?((lr)?0:1):siter;

                    if(mode == do_){
                        if(sides[siter] > 0)
                            sides[siter] += long_;
                        else if(!horizontal)
                            sides[siter] += a(lp);
                        sides[siter] += lp.case_();
						final double heightExt =  (horizontal) ? lp.goto_()+a(lp) : lp.goto_();
                        bt[btiter] = Math.max(bt[btiter], heightExt);
                        continue LABELS;
                    }else{
                        if(bt[btiter] > 0){
                            bt[btiter] += for_;
						} else if(horizontal)
                            bt[btiter] += a(lp);
                        bt[btiter] += lp.goto_();


                        final double widthExt = (!horizontal)? lp.case_()+a(lp): lp.case_();
                        sides[siter] = Math.max(sides[siter], widthExt);
                    continue LABELS;
                    }
                }

                // Labels without p() or g() count on both slots: in do_ mode, horizontal ones add
                // their width to both sides and half their height to each bt, non-horizontal ones
                // add half their width (plus half a gap after the first) to each side; the other
                // mode swaps these roles.
                if(mode == do_){
                    if(horizontal){
                        sides[0] += (sides[0] > 0)?long_:0;
                        sides[1] += (sides[1] > 0)?long_:0;
                        sides[0] += lp.case_();
                        sides[1] += lp.case_();
						final double heightExt =  lp.goto_();
                        bt[0] = Math.max(bt[0], heightExt*0.5);
						bt[1] = Math.max(bt[1], heightExt*0.5);
                    }else{
                        final double widthExt = lp.case_()*0.5+(((sides[0] > 0 || sides[1] > 0))?long_*0.5d:0);
                        sides[0] += widthExt;
                        sides[1] += widthExt;
                        bt[0] = Math.max(bt[0], lp.goto_());
                        bt[1] = Math.max(bt[1], lp.goto_());
                    }
                }else{
                    if(horizontal){
                        sides[0] = Math.max(sides[0], lp.case_());
                        sides[1] = Math.max(sides[1], lp.case_());
						final double heightExt =  lp.goto_()*0.5+(((bt[0] > 0 || bt[1] > 0))?long_*0.5d:0);
						bt[0] += heightExt;
						bt[1] += heightExt;
                    }else{
                        sides[0] = Math.max(sides[0], lp.case_()*0.5);
                        sides[1] = Math.max(sides[1], lp.case_()*0.5);
                        bt[0] += (bt[0] > 0)?for_:0;
                        bt[1] += (bt[1] > 0)?for_:0;
                        bt[0] += lp.goto_();
                        bt[1] += lp.goto_();
                    }
                }

            }//end-for each p
            sides[0] += (sides[0] != 0)?for_:0;
            sides[1] += (sides[1] != 0)?for_:0;
            bt[0] += (bt[0] != 0)?for_:0;
            bt[1] += (bt[1] != 0)?for_:0;
        }//end-if there are labels

        double x, y;
        // Example, horizontal with sideOrLeft, do_ mode and one g() label of width 40, height 20,
        // offset 0: sides[0] = 40 and bt[0] = 20 become 50 and 30, so r1 = {30, 0} and the result
        // is (60, 30).
        if(horizontal){
            r1[0] = bt[0];
            r1[1] = bt[1];
            final double vSides = Math.max(sides[0], sides[1]);
            x = vSides+((vSides != 0)?for_:0);
            y = bt[0]+bt[1];
        }else{
            r1[0] = sides[0];
            r1[1] = sides[1];
            x = sides[0]+sides[1];
            final double vSides = Math.max(bt[0], bt[1]);
            y = vSides+((vSides != 0)?for_:0);
        }

        return new y.b.i(x, y);
    }

    /**
     * Measures every label against a fixed segment from (0,0) to (1,0), so orientation and side
     * follow that segment's else_() and a(seg); r1 is discarded.
     */
    public y.b.i a(final y.c.bh layout, y.d.h e, byte mode) {
        final y.b.g seg = new y.b.g(new y.b.m(0,0),new y.b.m(1,0));
        final double[] r1 = {0, 0};
        return a(layout, e, mode, r1, seg);
    }

    /**
     * Largest room over edges in the void_() list of m1's info, switching to its case_() node's
     * info when m1 is type 3 with the larger int_(). An edge counts when its h() is m2 (side flag
     * true) or its j() is m2 (flag false), or m2's case_() node under the mirrored test; its
     * horizontal do_ c() is widened by twice the radius term. Null m1 or m2 gives 0.
     */
    public double a(final y.c.bh layout, v edgeInfoMap, y.d.y_2 m1, y.d.y_2 m2) {
        final boolean guard = j.kL;
        double mw = 0;
        if(m1 == null || m2 == null){
            return mw;
        }

        a8 ia = edgeInfoMap.a(m1);
        if(ia.new_() == 3 && ia.int_() > edgeInfoMap.a(ia.case_()).int_()){
            ia = edgeInfoMap.a(ia.case_());
        }

        y.d.l e = ia.void_();
        while(e != null) {
            y.d.h top = (y.d.h) e.a();

            // ta is read inside the loop because h2 also compares do__3() with the current edge.
            a8 ta = edgeInfoMap.a(m2);
            boolean h2 = false;
            if(ta.new_() == 3 && ta.do__3() == top && ta.int_() < edgeInfoMap.a(ta.case_()).int_()){
                h2 = true;
            }

            if(top.h() == m2 || (h2 && top.h() == ta.case_())){
                final double maxRadius = a(edgeInfoMap, top);

                final double[] r1 = new double[2];
                y.b.i lr = a(layout, top, do_, r1, true, true);
                final double c = lr.c()+2d*maxRadius;

                mw = Math.max(mw, c);
            } else if(top.j() == m2 || (h2 && top.j() == ta.case_())){
                final double maxRadius = a(edgeInfoMap, top);

                final double[] r1 = new double[2];
                y.b.i lr = a(layout, top, do_, r1, true, false);
                final double c = lr.c()+2d*maxRadius;

                mw = Math.max(mw, c);
            }


            e = e.do_();
            if(guard) {
                break;
            }
        }
        return mw;
    }

    /**
     * es.do__3() divided by the square root of 2 when int__2() is 1, else 0. Example: do__3() of
     * 20 gives about 14.14, adding about 28.28 to the measured value.
     */
    private double a(v edgeInfoMap, y.d.h top){
        ba es = edgeInfoMap.a(top).do_();
        boolean isasl = (es.if__3().int__2() == 1);
        return (isasl)? es.do__3()/Math.sqrt(2) : 0;
    }

    /**
     * Only p() or g() labels get an offset, n() clamped at 0. Example: n() of -5 gives 0, 3 gives
     * 3.
     */
    private double a(final y.c.o lp){
        a_2 elm = lp.long_();
        return (elm.g() || elm.p())?Math.max(0, elm.n()):0d;
    }

    /**
     * Folds side 7 into 0, so such labels share the handling of side 0 in node choice and
     * stacking.
     */
    private static byte a(final a_2 elm) {
        final byte side = elm.m();
        return (side == 7) ? 0 : side;
    }

}
