/*
 * Splits a graph into parts by taking edges out one at a time and tracking the components that
 * result, keeping the best-scoring labelling it sees. partition picks one of three splitters from
 * the settings and records the starting components. It then loops: the splitter proposes an edge,
 * and tryAugment decides whether that edge's component fell apart. On a split, the splitter
 * renumbers the nodes and sampler scores the new labelling. The splitters keep indexMap and
 * components in step, feed strategy's edge values into weighter, and draw each next edge from
 * weighter.
 */
package app.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Partitioner {

    /**
     * These values match the literal case labels in describe and the mode check for 2 in
     * partition.
     */
    static final int MODE_DEFAULT = 0;
    static final int MODE_PIVOT = 1;
    static final int MODE_LOCAL = 2;
    static final int MODE_RANDOM = 3;

    /**
     * Shared by every splitter through Partitioner.this; setMode, setCacheEnabled and
     * setCacheLimit forward straight to it rather than storing their own copy.
     */
    private final AugmentingPathRouter strategy;
    /**
     * Scores each labelling in partition; setSampler rejects null, so partition can always call
     * evaluate on it.
     */
    private ClusteringQuality sampler;
    private int minSize;
    private int maxSize;
    /**
     * Components with more members than max(splitSize, 1) are handed to strategy again; smaller
     * ones only go through markComponent.
     */
    private int splitSize;
    /**
     * When true, BaseSplitter.nextEdge and markEdge give edges for which hasLowDegreeEnd holds
     * Double.MAX_VALUE instead of their strategy value.
     */
    private boolean pruneEnabled;
    private int mode;
    /**
     * hasRatio selects CachedSplitter in partition, and ratio scales its cache size; describe
     * prints ratio only for modes 0 and 1 when hasRatio is set.
     */
    private boolean hasRatio;
    private double ratio;

    Partitioner() {
        // Goes through the clamping setters, so setSplitSize(1) actually stores 2.
        this.setMinSize(2);
        this.setMaxSize(Integer.MAX_VALUE);
        this.setSplitSize(1);
        this.strategy = new AugmentingPathRouter();
        this.sampler = ClusteringQuality.createDefault();
        this.mode = 0;
        this.pruneEnabled = true;
        this.hasRatio = false;
        this.ratio = 1.0D;
    }

    /**
     * Only the range check and the thresholds below read the argument; every setting is first
     * reset to a fixed baseline, so earlier configuration never survives this call.
     */
    void configureForRatio(double ratio) {
        if (ratio < 0.0D || ratio > 1.0D) {
            throw new IllegalArgumentException("Ratio must be within [0,1]");
        }

        this.setPruneEnabled(true);
        this.setMinSize(2);
        this.setMaxSize(Integer.MAX_VALUE);
        this.setSplitSize(4);
        this.setMode(0);
        this.setHasRatio(false);
        this.setRatio(1.0D);
        this.setCacheLimit(2);


        // The comparisons are strict, so the boundaries fall to the lower branch. For example,
        // 0.84 gives mode 1, 0.5 gives mode 1 with ratio 4.0, and 0.29 gives mode 2 with a
        // strategy path limit of 2.
        if (ratio > 0.84D) {
            this.setMode(0);
        } else {
            if (ratio > 0.69D) {
                this.setMode(1);
            } else {
                if (ratio > 0.29D) {
                    this.setMode(1);
                    this.setRatio(4.0D);
                } else {
                    this.setMode(2);
                    this.setCacheLimit(2);
                }
            }
        }

    }

    ClusteringQuality getSampler() {
        return this.sampler;
    }

    void setSampler(ClusteringQuality sampler) {
        if (sampler == null) {
            throw new IllegalArgumentException();
        } else {
            this.sampler = sampler;
        }
    }

    int getSplitSize() {
        return this.splitSize;
    }

    /**
     * Any value of 1 or less becomes 2, so splitSize is never below 2 once set.
     */
    void setSplitSize(int splitSize) {
        if (splitSize > 1) {
            this.splitSize = splitSize;
        } else {
            this.splitSize = 2;
        }

    }

    void setCacheEnabled(boolean cacheEnabled) {
        this.strategy.setUseWeights(cacheEnabled);
    }

    int getMaxSize() {
        return this.maxSize;
    }

    /**
     * A value of 1 or less means no limit; for example setMaxSize(0) stores Integer.MAX_VALUE, and
     * partition's loop then stops only when the splitter runs out of capacity.
     */
    void setMaxSize(int maxSize) {
        if (maxSize > 1) {
            this.maxSize = maxSize;
        } else {
            this.maxSize = Integer.MAX_VALUE;
        }

    }

    int getMinSize() {
        return this.minSize;
    }

    /**
     * Values of 0 or less become 1; partition accepts a candidate whose component count equals
     * minSize even if it scores lower.
     */
    void setMinSize(int minSize) {
        if (minSize > 0) {
            this.minSize = minSize;
        } else {
            this.minSize = 1;
        }

    }

    int getMode() {
        return this.mode;
    }

    /**
     * Stores the mode locally for partition and describe, and forwards it so strategy uses the
     * same mode.
     */
    void setMode(int mode) {
        this.mode = mode;
        this.strategy.setMode(mode);
    }

    double getRatio() {
        return this.ratio;
    }

    void setRatio(double ratio) {
        this.ratio = ratio;
    }

    boolean hasRatio() {
        return this.hasRatio;
    }

    void setHasRatio(boolean hasRatio) {
        this.hasRatio = hasRatio;
    }

    /**
     * The limit lives only in strategy; EdgeSplitter reads it back as the radius for
     * collectNeighborhood, and describe prints it for mode 2.
     */
    void setCacheLimit(int limit) {
        this.strategy.setMaxPathLength(limit);
    }

    void setPruneEnabled(boolean pruneEnabled) {
        this.pruneEnabled = pruneEnabled;
    }

    AugmentingPathRouter getStrategy() {
        return this.strategy;
    }

    /**
     * For example, mode 1 with hasRatio set, ratio 4.0, minSize 2, default max and splitSize 4
     * yields "pivot_4.0 min:2 max:2147483647 split:4".
     */
    String describe() {
        StringBuffer sb = new StringBuffer();
        switch (this.mode) {
            case 0:
                sb.append("default");
                if (!this.hasRatio) {
                    break;
                }

                sb.append('_').append(this.ratio);
                break;
            case 1:
                sb.append("pivot");
                if (!this.hasRatio) {
                    break;
                }

                sb.append('_').append(this.ratio);
                break;
            case 2:
                sb.append("local");
                sb.append('_').append(this.strategy.getMaxPathLength());
                break;
            case 3:
                sb.append("random");
                break;
            default:
                sb.append("no mode");
        }
        sb.append(" min:").append(this.minSize);
        sb.append(" max:").append(this.maxSize);
        sb.append(" split:").append(this.splitSize);
        return sb.toString();
    }

    /**
     * Fills out with the component index of the best labelling found and returns that labelling's
     * component count.
     */
    int partition(y.d.d g, y.d.i out) {
        y.a.x hider = new y.a.x(g);
        y.d.h[] allEdges = g.d();
        Partitioner.BaseSplitter splitter;
        // Mode 2 takes precedence over hasRatio, so a ratio is ignored when building the splitter
        // in local mode.
        if (this.mode == 2) {
            splitter = new Partitioner.EdgeSplitter(g);
        } else if (this.hasRatio) {
            splitter = new Partitioner.CachedSplitter(g);
        } else {
            splitter = new Partitioner.BaseSplitter(g);
        }

        // Every starting component is recorded before the loop, so indexMap and getCount describe
        // the whole graph when the first score is taken.
        y.d.x[] components = Flags.connectedComponents(g);
        for (int i = 0; i < components.length; ++i) {
            splitter.recordComponent(components[i]);
        }

        // The unsplit labelling is the first best, so the result is never worse-scoring than the
        // starting components unless minSize forces a replacement.
        Partitioner.Result best = Partitioner.Result.create(g, splitter.getIndexMap(), splitter.getCount(), this.sampler.evaluate(allEdges, splitter.getIndexMap(), splitter.getCount()));

        y.d.i labels = y.a.ae.a(new int[g.o()]);

        // label is incremented before each tryAugment call, so calls use 2, 3, 4 and so on. Labels
        // left by earlier rounds can then never equal the current +label or -label, and no stale
        // marks need clearing.
        int label = 1;
        while (splitter.getCount() < this.maxSize && splitter.hasCapacity()) {
            y.d.h removed = splitter.nextEdge();
            hider.do_(removed);
            y.d.x component = splitter.getComponent(removed.j());
            label++;
            // The removed edge was passed to hider just before, so the search runs without it.
            int res = tryAugment(removed, labels, label);
            if (res == 1) {
                // Result 1 means the component is still whole; it is stored again so its size
                // decides whether it is repartitioned or marked.
                splitter.storeComponent(component);
            } else if (res == 2) {
                splitter.splitComponent(component, labels);
                Partitioner.Result candidate = Partitioner.Result.create(g, splitter.getIndexMap(), splitter.getCount(), this.sampler.evaluate(allEdges, splitter.getIndexMap(), splitter.getCount()));

                // Ties keep the earlier labelling. For example, with minSize 2, the first split
                // that yields two components always becomes best, whatever its score.
                if (candidate.getComponentCount() == this.minSize || candidate.getScore() > best.getScore()) {
                    best = candidate;
                }
            } else {
                throw new IllegalStateException("There shouldn\'t be more than 2 components after an edge removal.");
            }
        }

        // Reads from best rather than splitter.getIndexMap, because the splitter's map reflects
        // the last split, not the best one.
        copyWeights((y.d.g) g.b(), (y.d.k) best.getLabels(), (y.d.f) out);
        splitter.dispose();
        hider.int_();
        return best.getComponentCount();
    }

    /**
     * For each item the cursor yields, adds data's value onto target's current value; EdgeSplitter
     * uses this to restore values that subtractWeights removed.
     */
    static void addWeights(y.d.g c, y.d.m target, y.d.k data) {
        c.int_();

        while (c.do_()) {
            target.a(c.for_(), target.do_(c.for_()) + data.do_(c.for_()));
            c.if_();
        }

    }

    static void subtractWeights(y.d.g c, y.d.m target, y.d.k data) {
        c.int_();

        while (c.do_()) {
            target.a(c.for_(), target.do_(c.for_()) - data.do_(c.for_()));
            c.if_();
        }

    }

    /**
     * Writes data's value for each cursor item into out; Result.create uses it so a stored Result
     * holds its own values, separate from the indexMap that later splits rewrite.
     */
    static void copyWeights(y.d.g c, y.d.k data, y.d.f out) {
        c.int_();

        while (c.do_()) {
            out.a(c.for_(), data.a(c.for_()));
            c.if_();
        }

    }

    // Spreads +tmpLabel from one end of the removed edge and -tmpLabel from the other.
    // Returns 1 when both labels meet, 2 when the component fell apart.
    static int tryAugment(y.d.h removed, y.d.i labels, int tmpLabel) {
        // Both ends start in one shared queue, so the two labels spread in alternating
        // breadth-first order.
        y.d.x queue = new y.d.x();
        queue.add(removed.j());
        labels.a(removed.j(), tmpLabel);
        queue.add(removed.h());
        labels.a(removed.h(), -tmpLabel);

        while (!queue.isEmpty()) {
            y.d.y_2 e = queue.g();
            int label = labels.a(e);

            for (y.d.z cursor = e.char_(); cursor.do_(); cursor.if_()) {
                y.d.h f = cursor.f();
                y.d.y_2 neighbour = f.for_(e);
                int neighbourLabel = labels.a(neighbour);
                // A node with any other label, including 0 or a stale label from an earlier round,
                // is claimed by the current side.
                if (neighbourLabel != label) {
                    if (neighbourLabel == -label) {
                        return 1;
                    }

                    labels.a(neighbour, label);
                    queue.add(neighbour);
                }
            }
        }

        // The queue emptied without the two labels touching, so no path joins the ends.
        return 2;
    }

    /**
     * Breadth-first search from both ends of e, to depth limit. depth receives distances, visited
     * receives each dequeued node, and edgeSet receives each edge into a reached node once.
     */
    static void collectNeighborhood(y.d.h e, int limit, y.d.x visited, y.d.a edgeSet, y.d.i depth) {
        // A null edge leaves visited and edgeSet exactly as the caller passed them.
        if (e == null) {
            return;
        }

        y.d.j interior = y.a.ae.if__6();
        y.d.x queue = new y.d.x();
        queue.add(e.j());
        // Both ends count as depth 1, so with limit 1 nothing is enqueued beyond them.
        depth.a(e.j(), 1);
        queue.add(e.h());
        depth.a(e.h(), 1);

        while (!queue.isEmpty()) {
            y.d.y_2 node = queue.g();
            int dist = depth.a(node);
            visited.add(node);
            y.d.z f = node.char_();

            while (f.do_()) {
                y.d.h edge = f.f();
                y.d.y_2 adjacent = edge.for_(node);
                // depth is 0 for unreached nodes, so each node is enqueued at most once. For
                // example, with limit 2, neighbours of the ends get depth 2 and are not expanded
                // further.
                if (dist + 1 <= limit && depth.a(adjacent) <= 0) {
                    depth.a(adjacent, dist + 1);
                    queue.add(adjacent);
                }

                // An edge counts only if its far node was reached, so edges leaving the searched
                // region are left out; interior stops an edge seen from both ends from being added
                // twice.
                if (depth.a(adjacent) > 0 && !interior.if_(edge)) {
                    edgeSet.add(edge);
                    interior.a(edge, true);
                }

                f.if_();
            }
        }

    }

    /**
     * Defers repartitioning: large components are queued in nodeCache and processed together once
     * cacheSize calls to nextEdge have happened since the last flush.
     */
    class CachedSplitter extends BaseSplitter {
        int splitCount;
        final NodeCache nodeCache;
        int cacheSize;

        CachedSplitter(y.d.d graph) {
            super(graph);
            this.splitCount = 0;
            // For example, graph.j() of 100 and ratio 1.0 give round(sqrt(100)) = 10; since 100 /
            // 10 = 10 is under 15, cacheSize becomes round(100 / 15) = 7.
            this.cacheSize = (int) Math.round(Math.sqrt(graph.j() * Partitioner.this.ratio));
            if ((double) graph.j() / (double) this.cacheSize < 15.0D) {
                this.cacheSize = Math.round((float) graph.j() / 15.0F);
            }

            this.nodeCache = new NodeCache(this.cacheSize);
        }

        void dispose() {
            this.nodeCache.clear();
            super.dispose();
        }

        y.d.h nextEdge() {
            ++this.splitCount;
            return super.nextEdge();
        }

        y.d.x[] splitComponent(y.d.x comp, y.d.i labels) {
            // The component being split is replaced by its parts, so dropping it here keeps a
            // later flush from running partitionComponent on the pre-split component.
            this.nodeCache.removeNode(comp);
            return super.splitComponent(comp, labels);
        }

        void storeComponent(y.d.x comp) {
            this.components.set(this.indexMap.a(comp.e()), comp);
            if (comp.size() > Math.max(Partitioner.this.splitSize, 1)) {
                this.nodeCache.addNode(comp);
                // The flush partitions every cached component, then resets both the counter and
                // the cache, so each cached entry is processed once per flush.
                if (this.splitCount >= this.cacheSize) {
                    Iterator it = this.nodeCache.iterator();

                    while (it.hasNext()) {
                        y.d.x component = (y.d.x) it.next();
                        this.partitionComponent(component);
                    }

                    this.splitCount = 0;
                    this.nodeCache.clear();
                }
            } else {
                // A component that shrank to splitSize or below is dropped from the cache and
                // marked instead.
                this.nodeCache.removeNode(comp);
                this.markComponent(comp);
            }

        }
    }

    /**
     * Local mode: before each split, strategy is rerun only on the neighbourhood of the chosen
     * edge, and its contribution is subtracted from edgeCopy; after a split it is rerun and added
     * back.
     */
    class EdgeSplitter extends Partitioner.BaseSplitter {
        final y.d.x visited;
        final y.d.a edgeSet;
        /**
         * Depth map from the latest collectNeighborhood call; splitComponent reuses it, so it must
         * follow the nextEdge that set it.
         */
        y.d.i weights;
        final y.d.j edgeMap;

        EdgeSplitter(y.d.d g) {
            super(g);
            this.edgeMap = g.t();
            this.visited = new y.d.x();
            this.edgeSet = new y.d.a();
        }

        void dispose() {
            this.graph.a(this.edgeMap);
            this.visited.clear();
            this.edgeSet.clear();
            this.weights = null;
            super.dispose();
        }

        /**
         * Relies on visited, edgeSet and weights from the preceding nextEdge; recomputes edgeMap
         * for the split component and adds it back over the same edge set.
         */
        y.d.x[] splitComponent(y.d.x comp, y.d.i labels) {
            Partitioner.this.strategy.runWithEdgeFilter(this.graph, comp, this.weights, this.edgeMap);
            Partitioner.addWeights(this.edgeSet.c(), this.edgeCopy, this.edgeMap);

            for (y.d.z cursor = this.edgeSet.c(); cursor.do_(); cursor.if_()) {
                super.markEdge(cursor.f());
            }

            return super.splitComponent(comp, labels);
        }

        void partitionComponent(y.d.x comp) {

        }

        /**
         * Clears the previous neighbourhood and builds a fresh zeroed depth map each time, because
         * collectNeighborhood treats depth 0 as unreached.
         */
        y.d.h nextEdge() {
            y.d.h e = super.nextEdge();
            this.visited.clear();
            this.edgeSet.clear();
            this.weights = y.a.ae.a(new int[this.graph.o()]);
            Partitioner.collectNeighborhood(e, Partitioner.this.strategy.getMaxPathLength(), this.visited, this.edgeSet, this.weights);
            Partitioner.this.strategy.runWithEdgeFilter(this.graph, this.visited, this.weights, this.edgeMap);
            // Removes the neighbourhood's strategy values from edgeCopy so that splitComponent's
            // rerun can add the updated values back.
            Partitioner.subtractWeights((y.d.g) this.edgeSet.c(), (y.d.m) this.edgeCopy, (y.d.k) this.edgeMap);
            // The chosen edge is taken out of edgeSet, so splitComponent neither adds to nor
            // remarks it.
            this.edgeSet.remove(e);
            return e;
        }
    }

    /**
     * Keeps the component bookkeeping and feeds edge values to weighter. Component i in components
     * is the one whose members map to i in indexMap, and componentCount equals the size of
     * components.
     */
    class BaseSplitter {
        private static final double INFINITY = Double.MAX_VALUE;
        y.d.d graph;
        y.d.j edgeCopy;
        y.d.i indexMap;
        int componentCount;
        ArrayList components;
        private final y.a.a.a weighter;
        private final y.d.j nodeCopy;

        /**
         * The maps taken from graph.t() must be passed back to graph.a in dispose.
         */
        BaseSplitter(y.d.d graph) {
            this.graph = graph;
            this.edgeCopy = graph.t();
            this.nodeCopy = graph.t();
            this.weighter = new y.a.a.a(graph.j(), this.nodeCopy, this.nodeCopy);
            this.indexMap = y.a.ae.a(new int[graph.o()]);
            this.componentCount = 0;
            this.components = new ArrayList();
        }

        /**
         * Nulls graph, so the splitter must not be used afterwards; subclasses release their own
         * maps before calling this.
         */
        void dispose() {
            this.weighter.new_();
            this.graph.a(this.edgeCopy);
            this.graph.a(this.nodeCopy);
            this.graph = null;
        }

        /**
         * The index is assigned before the add, so the component lands at the list position equal
         * to its index.
         */
        void recordComponent(y.d.x comp) {
            y.d.e cursor = comp.f();

            while (cursor.do_()) {
                this.indexMap.a(cursor.c(), this.componentCount);
                cursor.if_();
            }

            this.components.add(comp);
            // Only components larger than max(splitSize, 1) get strategy values; for example, with
            // splitSize 4, a 3-member component gets none here.
            if (comp.size() > Math.max(Partitioner.this.splitSize, 1)) {
                Partitioner.this.strategy.runOnSubset(this.graph, comp, this.edgeCopy);

                y.d.e node = comp.f();
                while (node.do_()) {
                    y.d.h edge;
                    for (edge = node.c().goto_(); edge != null; edge = edge.i()) {
                        this.weighter.for_(edge, -this.edgeCopy.do_(edge));
                    }

                    node.if_();
                }
            }

            ++this.componentCount;
        }

        /**
         * Members with a positive label get the new index componentCount, and all others keep the
         * old index. For example, splitting index 1 when the count is 3 moves the positive side to
         * 3 and raises the count to 4.
         */
        y.d.x[] splitComponent(y.d.x comp, y.d.i labels) {
            int parts = 2;
            y.d.x[] result = new y.d.x[parts];

            for (int part = 0; part < parts; ++part) {
                result[part] = new y.d.x();
            }
            int oldIndex = this.indexMap.a(comp.e());
            int newIndex = this.componentCount;
            y.d.e node = comp.f();

            while (node.do_()) {
                int color = labels.a(node.c());
                if (color > 0) {
                    result[1].int_(node.c());
                    this.indexMap.a(node.c(), newIndex);
                } else {
                    result[0].int_(node.c());
                    this.indexMap.a(node.c(), oldIndex);
                }

                node.if_();
            }
            // The placeholder fills the new index's slot before storeComponent calls
            // components.set on it; without it, set would be called one past the end of the list.
            this.components.add(new y.d.x());
            ++this.componentCount;
            for (int sub = 0; sub < parts; ++sub) {
                this.storeComponent(result[sub]);
            }

            return result;
        }

        /**
         * Replaces the slot for comp's index, then either reruns strategy on comp or marks its
         * edges, depending on size.
         */
        void storeComponent(y.d.x comp) {
            this.components.set(this.indexMap.a(comp.e()), comp);
            if (comp.size() > Math.max(Partitioner.this.splitSize, 1)) {
                this.partitionComponent(comp);
            } else {
                this.markComponent(comp);
            }

        }

        /**
         * Refreshes edgeCopy for comp and passes each edge's new value through markEdge, so
         * pruning rules apply here as well.
         */
        void partitionComponent(y.d.x comp) {
            Partitioner.this.strategy.runOnSubset(this.graph, comp, this.edgeCopy);

            y.d.e node = comp.f();
            while (node.do_()) {
                y.d.h edge;
                for (edge = node.c().goto_(); edge != null; edge = edge.i()) {
                    this.markEdge(edge);
                }

                node.if_();
            }
        }

        /**
         * With pruning off, or when hasLowDegreeEnd is false, weighter gets the negated edgeCopy
         * value; otherwise it gets Double.MAX_VALUE.
         */
        void markEdge(y.d.h e) {
            if (!Partitioner.this.pruneEnabled || !this.hasLowDegreeEnd(e)) {
                this.weighter.a(e, -this.edgeCopy.do_(e));
                if (true) {
                    return;
                }
            }

            this.weighter.a(e, Double.MAX_VALUE);
        }

        /**
         * Components too small to split are not rerun through strategy; each of their edges is
         * just passed to weighter.a.
         */
        void markComponent(y.d.x comp) {
            y.d.e node = comp.f();
            while (node.do_()) {
                y.d.h edge;
                for (edge = node.c().goto_(); edge != null; edge = edge.i()) {
                    this.weighter.a(edge);
                }

                node.if_();
            }

        }

        // At a degree-2 source, the other incident edges get the maximal weight;
        // the target is only looked at in that case.
        void markCrossing(y.d.h e) {
            if (!Partitioner.this.pruneEnabled) {
                return;
            }

            if (e.j().void_() == 2) {
                y.d.z c = e.j().char_();

                while (c.do_()) {
                    if (!c.f().equals(e)) {
                        this.weighter.a(c.f(), Double.MAX_VALUE);
                    }

                    c.if_();
                }

                if (e.h().void_() == 2) {
                    y.d.z t = e.h().char_();

                    while (t.do_()) {
                        if (!t.f().equals(e)) {
                            this.weighter.a(t.f(), Double.MAX_VALUE);
                        }

                        t.if_();
                    }
                }
            }

        }

        /**
         * Draws from weighter; markCrossing then runs on whichever edge is returned.
         */
        y.d.h nextEdge() {
            y.d.h e = (y.d.h) this.weighter.a();

            // Edges for which hasLowDegreeEnd holds are pushed to Double.MAX_VALUE and skipped; if
            // capacity runs out first, the last edge drawn is returned anyway.
            while (Partitioner.this.pruneEnabled && this.hasLowDegreeEnd(e) && this.hasCapacity()) {
                this.weighter.for_(e, Double.MAX_VALUE);
                e = (y.d.h) this.weighter.a();
            }

            this.markCrossing(e);
            return e;
        }

        /**
         * partition's loop stops once weighter.int_() is true or weighter.do__2() reaches 1.0.
         */
        boolean hasCapacity() {
            return !this.weighter.int_() && this.weighter.do__2() < 1.0D;
        }

        boolean hasLowDegreeEnd(y.d.h e) {
            return e.j().void_() < 2 || e.h().void_() < 2;
        }

        /**
         * Depends on the invariant that indexMap values are positions in components.
         */
        y.d.x getComponent(y.d.y_2 v) {
            return (y.d.x) this.components.get(this.indexMap.a(v));
        }

        int getCount() {
            return this.componentCount;
        }

        y.d.i getIndexMap() {
            return this.indexMap;
        }

        y.a.a.a getWeighter() {
            return this.weighter;
        }
    }

    /**
     * Membership set with a removal handle per object: duplicate adds are ignored, and removing an
     * absent object does nothing.
     */
    private static class NodeCache {
        final Map entries;
        final y.d.ab order;

        NodeCache(int cacheSize) {
            this.entries = new HashMap(cacheSize);
            this.order = new y.d.ab();
        }

        void clear() {
            this.entries.clear();
            this.order.clear();
        }

        void addNode(Object n) {
            if (!this.entries.containsKey(n)) {
                y.d.l h = this.order.do_(n);
                this.entries.put(n, h);
            }

        }

        void removeNode(Object n) {
            if (this.entries.containsKey(n)) {
                y.d.l h = (y.d.l) this.entries.remove(n);
                this.order.a(h);
            }

        }

        Iterator iterator() {
            return this.order.iterator();
        }
    }

    /**
     * Snapshot of one labelling, its component count and its sampler score, used by partition to
     * keep the best.
     */
    static class Result {
        private final y.d.d graph;
        private final y.d.i labels;
        private final int componentCount;
        private final double score;

        /**
         * Copies tmp value by value into a map over a new int array, so the splitter's later
         * changes to tmp do not reach the Result.
         */
        static Partitioner.Result create(y.d.d g, y.d.i tmp, int count, double score) {
            y.d.i result = y.a.ae.a(new int[g.o()]);
            copyWeights((y.d.g) g.b(), (y.d.k) tmp, (y.d.f) result);
            return new Partitioner.Result(g, result, count, score);
        }

        private Result(y.d.d graph, y.d.i labels, int count, double score) {
            this.graph = graph;
            this.labels = labels;
            this.componentCount = count;
            this.score = score;
        }

        y.d.i getLabels() {
            return this.labels;
        }

        int getComponentCount() {
            return this.componentCount;
        }

        double getScore() {
            return this.score;
        }

        y.d.d getGraph() {
            return this.graph;
        }
    }
}
