/*
 * Runs an orthogonal layout core over a graph whose edges form groups, choosing between two
 * side-assignment and routing setups. doLayout installs the delegate orientation spec, marks every
 * node in a type map, and lets a LoopGuard prepare group data from the source and target group
 * providers. It then hands the core either a flip-based assigner and router that share one flip
 * map, or a partition-based assigner and MixedRouter that share one EdgePartition and three edge
 * maps. Afterwards it optionally restores edges, disposes every map it created and puts the
 * previous orientation back. Setter values take effect on the next doLayout.
 */
package app.layout.mixed;

import y.base.BooleanMap;
import y.base.ChainList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import layout.sequence.CoreLayouter;
import layout.sequence.EdgeLayoutSpec;
import layout.sequence.GraphKeys;
import layout.sequence.LayoutGraph;
import app.label.DirectedEdgeLayouter;
import app.label.LayoutSettings;
import app.layout.edgelabel.LabelLayouter;
import y.layout.orthogonal.edgelabel.OrthogonalLayouterCore;
import y.layout.orthogonal.edgelabel.Router;
import y.layout.orthogonal.mixed.partition.EdgePartition;
import y.layout.orthogonal.mixed.partition.PartitionSideAssigner;
import y.layout.orthogonal.stage.CleanupStage;
import y.layout.orthogonal.stage.CostStrategy;
import y.layout.orthogonal.stage.DefaultCostStrategy;
import y.layout.orthogonal.stage.OrthogonalOptions;
import y.layout.orthogonal.stage.SimpleRouter;
import y.layout.routing.FlippedSideAssigner;
import app.layout.routing.NodeConstraint;
import app.layout.routing.PortAssigner;
import y.layout.routing.SideAssigner;
import y.util.DataProviders;
import y.util.Debug;
import y.util.Stopwatch;

/**
 * Lays out a graph with edge groups on top of the orthogonal layout core,
 * either with flipped sides or with sides assigned by an edge partition.
 */
public class MixedGroupLayouter implements CoreLayouter, PartitionConstants {
    /**
     * Looked up again on each doLayout under the GroupConfig source and target keys, then passed
     * to the guard.
     */
    private DataProvider sourceGroupKey;
    private DataProvider targetGroupKey;

    /**
     * Installed as the constant orientation spec for the duration of doLayout.
     */
    private EdgeLayoutSpec delegate;
    private LayoutSettings layoutInfo;

    /**
     * Grid spacing, given both to the core and to the options object.
     */
    private int gap;
    /**
     * Selects the flip-based setup over the partition-based one in doLayout, and is also passed to
     * the guard.
     */
    private boolean flipped;
    /**
     * relaxed and maxIterations reach only the partition-based side assigner, so they have no
     * effect when flipped is set.
     */
    private boolean relaxed;
    private int maxIterations;

    protected short sourceSide;
    protected short targetSide;

    protected short innerSide;
    protected short outerSide;

    /**
     * Passed to the options object on each layout.
     */
    private short limit;

    /**
     * Reaches only MixedRouter, so it matters only in the partition-based setup.
     */
    protected CostStrategy strategy;

    private boolean compact;
    /**
     * When set, the guard restores edges after the core layout has run.
     */
    private boolean updateEdges;
    private boolean simplify;
    private boolean bundled;
    private boolean ignoreBends;

    /**
     * Defaults are gap 25, relaxed on, 50 iterations and limit 2, with DefaultCostStrategy and
     * edges restored after layout; the flip setup, compaction, simplification and bundling are
     * off.
     */
    public MixedGroupLayouter(EdgeLayoutSpec delegate) {
        gap = 25;
        relaxed = true;
        maxIterations = 50;
        sourceSide = 1;
        targetSide = 0;
        innerSide = 1;
        outerSide = 0;
        limit = 2;
        strategy = new DefaultCostStrategy();
        compact = false;
        updateEdges = true;
        simplify = false;
        bundled = false;
        ignoreBends = false;

        this.delegate = delegate;
    }

    public LayoutSettings getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(LayoutSettings layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public boolean getIgnoreBends() {
        return ignoreBends;
    }

    public void setIgnoreBends(boolean ignoreBends) {
        this.ignoreBends = ignoreBends;
    }

    public boolean getBundled() {
        return bundled;
    }

    public void setBundled(boolean bundled) {
        this.bundled = bundled;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public boolean getFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setSourceSide(short seg) {
        sourceSide = seg;
    }

    public short getSourceSide() {
        return sourceSide;
    }

    public short getTargetSide() {
        return targetSide;
    }

    public void setTargetSide(short targetSide) {
        this.targetSide = targetSide;
    }

    public short getInnerSide() {
        return innerSide;
    }

    public void setInnerSide(short innerSide) {
        this.innerSide = innerSide;
    }

    public void setOuterSide(short outerSide) {
        this.outerSide = outerSide;
    }

    public short getOuterSide() {
        return outerSide;
    }

    public void setLimit(short limit) {
        this.limit = limit;
    }

    public short getLimit() {
        return limit;
    }

    public boolean getRelaxed() {
        return relaxed;
    }

    public void setRelaxed(boolean relaxed) {
        this.relaxed = relaxed;
    }

    public int getMaxIterations() {
        return maxIterations;
    }

    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    public CostStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(CostStrategy strategy) {
        this.strategy = strategy;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setUpdateEdges(boolean updateEdges) {
        this.updateEdges = updateEdges;
    }

    public void setSimplify(boolean simplify) {
        this.simplify = simplify;
    }

    /**
     * Accepts every graph; no precondition is checked here.
     */
    public boolean canLayout(LayoutGraph layoutGraph) {
        return true;
    }

    public void prepare(LabelLayouter layouter) {
    }

    /**
     * Requires a PARTITION_ORIENTATION_DPKEY provider to be registered, since its value is read
     * before it is replaced. The order of steps matters: the guard is prepared before sides are
     * assigned, the core is configured before it lays out, and maps are disposed only after
     * restoreEdges.
     */
    public void doLayout(LayoutGraph layoutGraph) {
        int mode = LoopGuard.mode;

        // Swap in this layouter's orientation; the previous one is restored at the end
        EdgeLayoutSpec edgeLayoutSpec = (EdgeLayoutSpec) layoutGraph.getDataProvider(
                "PARTITION_ORIENTATION_DPKEY").get(layoutGraph);
        layoutGraph.addDataProvider("PARTITION_ORIENTATION_DPKEY",
                DataProviders.constant(delegate));

        new Stopwatch();

        // Every node is given type 5 under NODE_TYPE_KEY for the core; the map is removed and
        // disposed at the end.
        NodeMap groupMap = layoutGraph.createNodeMap();
        layoutGraph.addDataProvider(OrthogonalOptions.NODE_TYPE_KEY, groupMap);
        NodeCursor nodes = layoutGraph.nodes();

        for (;;) {

            if (!nodes.ok())
                break;

            Node node = nodes.node();
            groupMap.setInt(node, 5);

            nodes.next();
            if (mode != 0) {
                ChainList.flag = !ChainList.flag;
                break;
            }
        }

        // The same guard prepares group data, assigns sides in the partition setup, restores edges
        // and is finally disposed with the same graph.
        LoopGuard guard = new LoopGuard();

        BooleanMap edgeSettings = (BooleanMap) layoutGraph
                .getDataProvider(DirectedEdgeLayouter.EDGE_SETTINGS_KEY);
        // The synchronizer works on the per-edge settings found under EDGE_SETTINGS_KEY.
        guard.setListener(new GroupSizeSynchronizer(layoutGraph, edgeSettings));

        guard.setFlipped(flipped);

        sourceGroupKey = layoutGraph.getDataProvider(GroupConfig.SOURCE_GROUP_KEY);
        targetGroupKey = layoutGraph.getDataProvider(GroupConfig.TARGET_GROUP_KEY);

        // The guard fills nodeMap, which is then shared with the side assigner, the router and
        // restoreEdges, so it is disposed only after all of them have run.
        NodeMap nodeMap = layoutGraph.createNodeMap();
        guard.prepare(layoutGraph, nodeMap, sourceGroupKey, targetGroupKey,
                groupMap);

        OrthogonalLayouterCore configuredLayouter = new OrthogonalLayouterCore();
        configuredLayouter.setGridSpacing(gap);
        configuredLayouter.setLayoutSettings(layoutInfo);

        BooleanMap selections = null;
        BooleanMap rotations = null;
        EdgePartition layoutSpec = null;
        BooleanMap fixedMap = null;
        BooleanMap tweakedMap = null;

        SideAssigner layouter = null;
        Router router = null;

        // Only the maps of the chosen branch are created; the others stay null, which is why
        // cleanup disposes per branch.
        if (flipped) {
            // A single edge map holds the flip choices for both the assigner and the router, so
            // both see the same flips.
            rotations = layoutGraph.createEdgeMap();
            FlippedSideAssigner flipped = new FlippedSideAssigner();
            flipped.setFlipEnabled(true);
            flipped.setFlipMap(rotations);
            layouter = flipped;

            SimpleRouter styledRouter = new SimpleRouter();
            styledRouter.setFlipMap(rotations);
            styledRouter.setMaxPenalty(100);
            styledRouter.setMinPenalty(20);
            router = styledRouter;
        } else {
            // The partition and the fixed, tweaked and selection maps are shared by the
            // partitioner and MixedRouter; assignSides fills the partition and the fixed and
            // tweaked maps before either of them uses those.
            layoutSpec = new EdgePartition(layoutGraph);
            selections = layoutGraph.createEdgeMap();
            fixedMap = layoutGraph.createEdgeMap();
            tweakedMap = layoutGraph.createEdgeMap();

            guard.assignSides(layoutGraph, layoutSpec, fixedMap, nodeMap, tweakedMap);
            PartitionSideAssigner partitioner = new PartitionSideAssigner();
            partitioner.setPartition(layoutSpec);
            partitioner.setFixedMap(fixedMap);
            partitioner.setStrict(true);
            partitioner.setNodeMap(nodeMap);
            partitioner.setSelections(selections);
            partitioner.setTweakedMap(tweakedMap);
            partitioner.setRelaxed(relaxed);
            partitioner.setGroups(guard.getGroups());
            partitioner.setMaxIterations(maxIterations);

            layouter = partitioner;

            MixedRouter flips = new MixedRouter();
            flips.setSimplify(simplify);
            flips.setPartition(layoutSpec);
            flips.setFixedMap(fixedMap);
            flips.setSelections((DataProvider) selections);
            flips.setNodeMap(nodeMap);
            flips.setTweakedMap(tweakedMap);
            flips.setGroups(guard.getGroups());
            flips.setStrategy(strategy);

            router = flips;
        }

        // Options carry the target and outer sides and the limit, with optimize always switched
        // on.
        OrthogonalOptions info = new OrthogonalOptions();
        info.setCompact(compact);
        info.setGridSpacing(getGap());
        info.setTargetSide(targetSide);
        info.setOuterSide(outerSide);
        info.setLimit(limit);
        info.setOptimize(true);

        configuredLayouter.setSideAssigner(layouter);
        configuredLayouter.setRouter(router);
        configuredLayouter.setOptions(info);

        configuredLayouter.setCleanupStage(new CleanupStage());
        // Grouping is enabled exactly when the graph has a GROUP_KEY provider.
        configuredLayouter
                .setGrouped(layoutGraph.getDataProvider(GraphKeys.GROUP_KEY) != null);
        configuredLayouter.setBundled(bundled);

        // configure() runs after all the setters above and before doLayout.
        configuredLayouter.configure();

        configuredLayouter.doLayout(layoutGraph);

        // restoreEdges reads nodeMap, so it runs before nodeMap is disposed.
        if (updateEdges) {
            guard.restoreEdges(layoutGraph, nodeMap);
        }

        // Disposes only what the chosen branch created; in the partition case the EdgePartition is
        // disposed before its edge maps.
        cleanup:
        {
            if (flipped) {
                layoutGraph.disposeEdgeMap(rotations);
                if (mode == 0)
                    break cleanup;
            }
            layoutSpec.dispose();
            layoutGraph.disposeEdgeMap(selections);
            layoutGraph.disposeEdgeMap(fixedMap);
            layoutGraph.disposeEdgeMap(tweakedMap);
        }

        layoutGraph.disposeNodeMap(nodeMap);
        guard.dispose(layoutGraph);
        // The provider is removed before its node map is disposed, so the key no longer refers to
        // that map.
        layoutGraph.removeDataProvider(OrthogonalOptions.NODE_TYPE_KEY);
        layoutGraph.disposeNodeMap(groupMap);

        // restore
        layoutGraph.addDataProvider("PARTITION_ORIENTATION_DPKEY",
                DataProviders.constant(edgeLayoutSpec));
    }

    /**
     * Logs the node and edge map counts
     */
    protected void logCounts(Graph graph) {
        Debug.trace((Object) new StringBuffer().append("Node Map Count: ").append(
                graph.getRegisteredNodeMaps().length).toString());
        Debug.trace((Object) new StringBuffer().append("Edge Map Count: ").append(
                graph.getRegisteredEdgeMaps().length).toString());
    }

    public void reset() {
    }

    public int getPriority() {
        return 0;
    }

    /**
     * Passes the settings of a split edge on to the edges it is split into
     */
    private class GroupSizeSynchronizer implements PortAssigner {
        private final LayoutGraph layoutGraph;
        /**
         * Holds the LayoutSettings of each edge from the EDGE_SETTINGS_KEY map; values are cast to
         * LayoutSettings when read.
         */
        private final BooleanMap groupMap;

        private GroupSizeSynchronizer(LayoutGraph layoutGraph,
                BooleanMap groupMap) {
            super();
            this.layoutGraph = layoutGraph;
            this.groupMap = groupMap;
        }

        public void setPortConstraints(Edge e, NodeConstraint[] nc1,
                NodeConstraint[] nc2) {
            // NO-OP
        }

        /**
         * Merges the split edge's settings into each successor. Minimum length takes the larger
         * value on every successor, minimum first segment length only on the first, and minimum
         * last segment length only on the last. For example, a split edge with minimum length 30
         * raises a successor at 20 to 30 and leaves one at 40 unchanged. A successor without
         * settings takes subSettings.copy(), and if subEdge has no settings nothing changes. A
         * single successor counts as both first and last.
         */
        public void setSuccessors(Edge subEdge, Edge[] curSuccessors) {
            int mode = LoopGuard.mode;
            LayoutSettings subSettings = (LayoutSettings) groupMap.get(subEdge);
            if (subSettings != null) {

                for (int ix = 0;; ++ix) {
                    if (ix >= curSuccessors.length)
                        break;

                    Edge successor = curSuccessors[ix];
                    LayoutSettings curSettings = (LayoutSettings) groupMap
                            .get(successor);

                    if (curSettings != null) {
                        curSettings.setMinimumLength(Math.max(curSettings
                                .getMinimumLength(), subSettings.getMinimumLength()));

                        if (ix == 0)
                            curSettings.setMinimumFirstSegmentLength(Math.max(curSettings
                                    .getMinimumFirstSegmentLength(), subSettings
                                    .getMinimumFirstSegmentLength()));

                        if (ix == curSuccessors.length - 1) {
                            curSettings.setMinimumLastSegmentLength(Math.max(curSettings
                                    .getMinimumLastSegmentLength(), subSettings
                                    .getMinimumLastSegmentLength()));

                            if (mode != 0)
                                groupMap.set(successor, subSettings
                                        .copy());
                        }
                    } else {
                        groupMap.set(successor, subSettings.copy());
                    }

                    if (mode != 0)
                        return;
                }
            }
        }

        public void setPredecessors(Edge[] curPredecessors, Edge curPredecessor) {
            // NO-OP
        }

        public void applyPortConstraints(Edge e, NodeConstraint[] nc1,
                NodeConstraint[] nc2) {
            // NO-OP
        }
    }
}
