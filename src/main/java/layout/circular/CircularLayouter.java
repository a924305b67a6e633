/*
 * Lays a graph out as a ring of chosen nodes around a force-directed interior. The origin is
 * treated as the ring's centre throughout. For small graphs every node goes on one circle.
 * Otherwise ring nodes are chosen in one of two ways: an organic layout followed by a
 * RingBalancer, or scoring with assignRings and balanceRing. A Pipeline then runs while a circle
 * constraint holds the ring. Every helper reads and writes the shared placedNodes map, which marks
 * ring nodes, and currentNodes, the ring in angular order, so placedNodes must be created before
 * any helper runs and disposed after the last.
 */
package layout.circular;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Iterator;

import y.algo.CycleBreaker;
import app.graph.GraphPredicates;
import y.algo.NodeSequencer;
import y.algo.TreeChecks;
import y.geom.BoundedNode;
import y.geom.Box;
import y.geom.IntersectionFinder;
import y.geom.Location;
import y.geom.Rect;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.Graph;
import y.graph.ListCell;
import y.graph.ListCursor;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeList;
import y.graph.NodeMap;
import y.layout.LayoutBounds;
import layout.sequence.LayoutGraph;
import y.layout.organic.OrganicLayouter;
import y.layout.organic.OverlapRemover;
import y.layout.organic.engine.CirclePlacer;
import y.layout.organic.engine.IterationSettings;
import y.layout.organic.engine.LayerContext;
import y.layout.organic.engine.LayoutData;
import y.layout.organic.engine.MoveResult;
import y.layout.organic.engine.NodeInfo;
import y.layout.organic.engine.Pipeline;
import y.layout.organic.engine.Placement;
import y.layout.organic.engine.ScaleAdjuster;
import y.layout.organic.engine.SpacingStage;
import y.layout.organic.engine.Stage;
import y.layout.organic.engine.Step;
import y.layout.transform.ScaleLayouter;
import y.util.Comparators;
import y.util.GraphCleaner;
import y.util.SeededRandom;

/**
 * Places a subset of the nodes on an outer ring and arranges the remaining
 * nodes inside that ring with a force-directed pass.
 */
class CircularLayouter extends CircularLayouterBase
{

    private static final int MAX_EXPAND_STEPS = 5;
    /**
     * Boolean per node: true once the node belongs to the ring. Created at the start of
     * layoutCircle or layoutInternal and disposed at their end; every pass only ever adds marks.
     */
    private NodeMap placedNodes;
    /**
     * Per-node value written by RingLayoutStep and read by RadiusAdjuster; it exists only for the
     * span of runRingPass.
     */
    private NodeMap nodeWeights;
    /**
     * Nodes that assignRings and balanceRing always mark as ring nodes; layoutCircle replaces null
     * with an empty list.
     */
    private NodeList fixedNodes;
    /**
     * The circle constraint of the stage now in the pipeline; RadiusAdjuster changes its radius
     * while the pipeline runs.
     */
    private CirclePlacer circleLayer;
    /**
     * Upper bound on ring size, set to the graph's node count; fillRings stops inserting once the
     * ring reaches it.
     */
    private int maxLayerSize;
    /**
     * Lower bound on the final radius, at least circumference / 2π; runLayerPass shrinks a
     * preserved-scale layout down to it.
     */
    private double minRadius;
    /**
     * Nodes in sequence order; assignRings scores nodes by their positions in this order, and
     * balanceRing replaces it with the sequencer's new order.
     */
    private NodeList originalNodes;
    private boolean useCompactLayout = false;
    /**
     * Ring nodes in the order they sit on the circle; each pass replaces the list rather than
     * editing it, except fillRings, which inserts into it.
     */
    private NodeList currentNodes = new NodeList();

    public boolean isUseCompactLayout()
    {
        return useCompactLayout;
    }

    public void setUseCompactLayout(boolean useCompactLayout)
    {
        this.useCompactLayout = useCompactLayout;
    }

    public NodeList getCurrentNodes()
    {
        // Returns the field itself, so the caller sees whichever list the last pass stored.
        return currentNodes;
    }

    public void setFixedNodes(NodeList fixedNodes)
    {
        this.fixedNodes = fixedNodes;
    }

    /**
     * The cast throws ClassCastException if the pipeline's settings are not IterationSettings.
     */
    public void setTimeLimit(Pipeline pipeline, long timeLimit)
    {
        ((IterationSettings)pipeline.getSettings()).setMaxTime(timeLimit);
    }

    /**
     * Returns the radius of the final ring. The multi-stage path runs only when the graph has more
     * than 8 nodes and at least requiredNumberOfLayers of them; otherwise every node goes on one
     * circle through the base class.
     */
    double layoutCircle(NodeCursor currentNodeCursor, double minRadius)
    {
        // 6.2831853071795862 is 2π, so circumference / 2π is the radius of a circle with that
        // circumference; the larger of that and the argument wins.
        this.minRadius = Math.max(circumference / 6.2831853071795862D, minRadius);
        if(fixedNodes == null)
            fixedNodes = new NodeList();
        // Target ring size grows with √n: for 25 nodes it is 4·(5 − 1) + 1 = 17, for 16 nodes 13,
        // unless more nodes are fixed.
        int requiredNumberOfLayers = Math.max(fixedNodes.size(), (int)(4D * (Math.sqrt(graph.nodeCount()) - 1.0D) + 1.0D));
        maxLayerSize = graph.nodeCount();
        originalNodes = new NodeList(currentNodeCursor);
        // With 9 nodes the target is 4·(3 − 1) + 1 = 9, and 9 > 8, so a 9-node graph already takes
        // the multi-stage path.
        if(graph.nodeCount() > 8 && graph.nodeCount() > requiredNumberOfLayers - 1)
        {
            placedNodes = graph.createNodeMap();
            Pipeline pipeline = new Pipeline(false);
            ScaleAdjuster scaleAdjuster = new ScaleAdjuster();
            pipeline.setScaleAdjuster(scaleAdjuster);
            pipeline.setDeterministic(true);
            // Time budget scales with the interior node count to the power 0.75: 16 interior nodes
            // give 1000·8 = 8000 ms, and the floor is 500 ms.
            long maxTime = Math.max((long)(1000D * Math.pow(graph.nodeCount() - currentNodes.size(), 0.75D)), 500L);
            IterationSettings settings = new IterationSettings();
            settings.setMaxTime(maxTime);
            settings.setInitialStep(0.050000000000000003D);
            settings.setFinalStep(0.03D);
            pipeline.setIterationSettings(settings);
            // NodeSizeSetter gives each node a radius from its box; SizeResetter then sets the
            // weight of every ring node to 1.
            pipeline.addPreStep(new NodeSizeSetter());
            pipeline.addPreStep(new SizeResetter());
            double lastRadius;
            if(useCompactLayout)
            {
                lastRadius = runCompactPass(pipeline, scaleAdjuster);
                if(controlFlag != 0)
                    lastRadius = runRingPass(pipeline, minRadius, requiredNumberOfLayers, scaleAdjuster);
            } else
            {
                lastRadius = runRingPass(pipeline, minRadius, requiredNumberOfLayers, scaleAdjuster);
            }
            // Both branches end with the interior pass, which refines the ring chosen above and
            // returns the final radius.
            double radius = runLayerPass(pipeline, lastRadius, scaleAdjuster, minDistance);
            // The map is disposed only on this path; the single-circle path never creates it.
            graph.disposeNodeMap(placedNodes);
            return radius;
        } else
        {
            // An angle of π / n for the base circle; with 6 nodes that is π/6.
            setAngle(3.1415926535897931D / (double)graph.nodeCount());
            currentNodes = originalNodes;
            return super.layoutCircle(originalNodes.nodes(), minRadius);
        }
    }

    /**
     * Picks the ring from an organic layout: RingBalancer marks ring nodes in placedNodes, the
     * ring becomes currentNodes and its radius is returned. In tree mode the organic step is
     * skipped and the current positions are used.
     */
    private double runCompactPass(Pipeline pipeline, ScaleAdjuster scaleAdjuster)
    {
        int flag = controlFlag;
label0:
        {
            if(!treeMode)
            {
                currentNodes = new NodeList();
                EdgeList edgeList = new EdgeList();
                // Only cyclic graphs get edges to hide; for an acyclic graph the list stays empty.
                if(!GraphPredicates.isAcyclic(graph))
                    edgeList = CycleBreaker.findCycleEdges(graph);
                OrganicLayouter placer = new OrganicLayouter();
                placer.setCompactness(0.29999999999999999D);
                placer.setConsiderNodeSizes(true);
                placer.setDeterministic(true);
                placer.setQuality(0.5D);
                placer.setMinDistance(minDistance);
                placer.setEdgeLength(minDistance);
                placer.prepare();
                // The edges from findCycleEdges are hidden during the organic run and put back
                // into the graph after it.
                for(EdgeCursor hc = edgeList.edges(); hc.ok(); hc.next())
                    graph.hideEdge(hc.edge());
                // The organic layout sees only the remaining edges, so every edge of each broken
                // cycle is left out of the force model.
                placer.doLayout(graph);
                if(edgeList.size() > 0)
                {
                    EdgeCursor ec = edgeList.edges();
                    do
                    {
                        if(!ec.ok())
                            break;
                        Edge e = ec.edge();
                        graph.reinsertEdge(e);
                        ec.next();
                        if(flag != 0)
                            break label0;
                    } while(flag == 0);
                }
                // Centres the layout on its bounding box and scales it so the farthest node centre
                // lies at layoutSize; with a farthest centre of 250 and layoutSize 500 the scale
                // is 2.
                if(!preserveScale)
                {
                    Location origin = computeCenter();
                    for(NodeCursor cc = graph.nodes(); cc.ok(); cc.next())
                        graph.moveBy(cc.node(), -origin.getX(), -origin.getY());
                    double maxRadius = maxRadius();
                    ScaleLayouter scaler = new ScaleLayouter();
                    scaler.setScale(layoutSize / maxRadius);
                    scaler.doLayout(graph);
                }
            }
        }
        RingBalancer ringBalancer = new RingBalancer();
        ringBalancer.setRingMarks(placedNodes);
        ringBalancer.setKeepScale(preserveScale);
        // Bounds are taken again after the organic run and scaling, and the graph is shifted so
        // their centre lies at the origin, which later passes treat as the ring centre.
        Rectangle2D bounds = LayoutBounds.calcBounds(graph, graph.nodes());
        Location location = new Location(bounds.getCenterX(), bounds.getCenterY());
        double dx = location.getX();
        double dy = location.getY();
        NodeCursor nc = graph.nodes();
        do
        {
label1:
            {
                if(nc.ok())
                {
                    Node n = nc.node();
                    graph.moveBy(n, -dx, -dy);
                    nc.next();
                    if(flag != 0)
                        break label1;
                    if(flag == 0)
                        continue;
                }
                // Outside tree mode the ring width is spacing; in tree mode it falls through to
                // half the bounding box diagonal.
                if(!treeMode)
                {
                    ringBalancer.setRingWidth(spacing);
                    ringBalancer.setUseGivenCenter(false);
                    if(flag == 0)
                        break;
                }
            }
            double height = bounds.getHeight();
            double width = bounds.getWidth();
            // Half the diagonal of the bounds: for a 60 × 80 box that is √(30² + 40²) = 50.
            ringBalancer.setRingWidth(Math.sqrt(height / 2D * (height / 2D) + width / 2D * (width / 2D)));
            ringBalancer.setUseGivenCenter(false);
            break;
        } while(true);
        // With preserveScale set, RingBalancer gets no target radius and keepScale is true.
        if(!preserveScale)
            ringBalancer.setTargetRadius(layoutSize);
        ringBalancer.doLayout(graph);
        currentNodes = ringBalancer.getRingNodes();
        return ringBalancer.getRadius();
    }

    /**
     * Chooses the ring by scoring, runs the force pipeline with the ring held on a growing circle
     * and the interior starting at the origin, then re-reads the ring from the result and lays it
     * out on a circle again, returning that radius.
     */
    private double runRingPass(Pipeline pipeline, double radius, int requiredNumberOfLayers, 
            ScaleAdjuster scaleAdjuster)
    {
        nodeWeights = graph.createNodeMap();
        NodeSequencer sequencer = nodeSource();
        double ringRadius;
        // In tree mode with a CenterSequencer the ring comes from balanceRing, and the start angle
        // points from the sequencer's centre toward the first ring node.
        if(treeMode && (sequencer instanceof CircularLayouterBase.CenterSequencer))
        {
            balanceRing();
            Node n = currentNodes.firstNode();
            double centerX = ((CircularLayouterBase.CenterSequencer)sequencer).getCenter().getX();
            double centerY = ((CircularLayouterBase.CenterSequencer)sequencer).getCenter().getY();
            double dx = graph.getCenterX(n) - centerX;
            double dy = graph.getCenterY(n) - centerY;
            setAngle(Math.atan2(dy, dx));
            ringRadius = super.layoutCircle(currentNodes.nodes(), radius);
            if(controlFlag != 0)
            {
                assignRings(requiredNumberOfLayers, graph.nodeCount());
                setAngle(3.1415926535897931D / (double)currentNodes.nodes().size());
                ringRadius = super.layoutCircle(currentNodes.nodes(), radius);
            }
        } else
        {
            assignRings(requiredNumberOfLayers, graph.nodeCount());
            // assignRings refills currentNodes before the angle is computed from its size.
            setAngle(3.1415926535897931D / (double)currentNodes.nodes().size());
            ringRadius = super.layoutCircle(currentNodes.nodes(), radius);
        }
        // All interior nodes start at the origin, the ring's centre, before the forces push them
        // out.
        zeroUnfixed();
        circleLayer = new RingLayoutStep();
        circleLayer.setRadius(ringRadius);
        // The constraint tolerates a deviation of 20% of the radius: 20 for a ring radius of 100.
        circleLayer.setTolerance(0.20000000000000001D * ringRadius);
        Stage circleStage = new Stage(circleLayer, Stage.CONSTRAINT, 0.0D, 1.0D);
        circleStage.setWeight(1.0D);
        circleStage.setSchedule(Stage.ALWAYS);
        pipeline.addStage(circleStage);
        // RadiusAdjuster grows the ring during the run in steps of at least 20% of the start
        // radius.
        RadiusAdjuster radiusAdjuster = new RadiusAdjuster();
        pipeline.addPostStep(radiusAdjuster);
        radiusAdjuster.setAccumulated(ringRadius);
        radiusAdjuster.setMinStep(0.20000000000000001D * ringRadius);
        pipeline.setNodeDistance(minDistance);
        pipeline.setEdgeLength(minDistance);
        scaleAdjuster.setMinFactor(2D);
        pipeline.doLayout(graph);
        // The pipeline is reused by runLayerPass, so this pass's ring stage and radius step are
        // removed before returning.
        pipeline.removePostStep(radiusAdjuster);
        pipeline.removeStage(circleStage);
        graph.disposeNodeMap(nodeWeights);
        double outerRadius = maxRadius();
        // Nodes that ended within max(spacing / 2, minDistance) of the outermost centre join the
        // ring, and the ring is re-ordered by angle.
        sortNodesByAngle(outerRadius, Math.max(spacing / 2D, minDistance));
        fillRings();
        Node n = currentNodes.firstNode();
        double dx = graph.getCenterX(n);
        double dy = graph.getCenterY(n);
        setAngle(Math.atan2(dy, dx));
        // The start angle is the direction from the origin to the first node after sorting, so the
        // new circle keeps that node's bearing.
        return super.layoutCircle(currentNodes.nodes(), outerRadius);
    }

    /**
     * Runs the pipeline again with a spacing force and a circle constraint, re-reads and re-lays
     * the ring, and spreads the interior outward. In preserved-scale mode it then grows the whole
     * layout in up to 5 steps while node boxes stay too close.
     */
    private double runLayerPass(Pipeline pipeline, double radius, ScaleAdjuster scaleAdjuster, double minSpacing)
    {
        int flag = controlFlag;
        if(preserveScale && treeMode)
            radius = Math.max(radius, circumference / 6.2831853071795862D);
        // Shrinks only toward minRadius and keeps node sizes: a radius of 200 with minRadius 150
        // scales positions by 0.75.
        if(preserveScale && radius > minRadius)
        {
            double ratio = minRadius / radius;
            ScaleLayouter scaler = new ScaleLayouter();
            scaler.setScale(ratio);
            scaler.setScaleNodeSize(false);
            scaler.doLayout(graph);
            radius = minRadius;
        }
        scaleAdjuster.setMaxFactor(3D);
        pipeline.setEdgeLength(minSpacing);
        pipeline.setNodeDistance(minSpacing);
        // The spacing force acts on pairs from 0 up to the larger of minSpacing and spacing, with
        // a quarter weight and only late in the run.
        Stage spacingStage = new Stage(new SpacingStage(), Stage.PAIRWISE, 0.0D, Math.max(minSpacing, spacing));
        ((SpacingStage)spacingStage.getForce()).setDistance(minSpacing);
        spacingStage.setWeight(0.25D);
        spacingStage.setSchedule(Stage.LATE);
        pipeline.addStage(spacingStage);
        circleLayer = new CirclePlacer();
        double halfSpacing = Math.max(minSpacing / 2D, spacing / 2D);
        // The circle sits half a spacing inside the radius and tolerates half a spacing either
        // way: radius 100 and spacing 20 give a circle of 90 with tolerance 10.
        circleLayer.setRadius(radius - halfSpacing);
        circleLayer.setTolerance(halfSpacing);
        Stage circleStage = new Stage(circleLayer, Stage.CONSTRAINT, 0.0D, 1.0D);
        pipeline.addStage(circleStage);
        circleStage.setWeight(1.0D);
        long timeLimit;
        // Preserved-scale, non-compact runs keep the pipeline's current time limit; other runs get
        // 1000·m^0.75 ms for m interior nodes, with 200 ms as the floor.
        if(preserveScale && !useCompactLayout)
        {
            timeLimit = pipeline.getCurrentSettings().getMaxTime();
            if(flag != 0)
                timeLimit = (long)(1000D * Math.pow(graph.nodeCount() - currentNodes.size(), 0.75D));
        } else
        {
            timeLimit = (long)(1000D * Math.pow(graph.nodeCount() - currentNodes.size(), 0.75D));
        }
        setTimeLimit(pipeline, Math.max(200L, timeLimit));
        pipeline.doLayout(graph);
        if(preserveScale)
        {
            // The fixed seed makes repeated runs remove overlaps the same way.
            SeededRandom random = new SeededRandom(42L);
            new OverlapRemover(random, minSpacing).doLayout(graph);
        }
        double outerRadius = maxRadius();
        // Nodes within spacing / 2 of the outermost centre join the ring before it is re-ordered
        // by angle.
        sortNodesByAngle(outerRadius, spacing / 2D);
        Node n = currentNodes.firstNode();
        double dx = graph.getCenterX(n);
        double dy = graph.getCenterY(n);
        double angle = Math.atan2(dy, dx);
        // Preserved-scale runs place the ring on a circle of the measured outer radius and take
        // the radius the base class returns; other runs use the base layoutInternal with radius 0.
        if(preserveScale)
        {
            setAngle(angle);
            outerRadius = super.layoutCircle(currentNodes.nodes(), outerRadius);
            if(flag != 0)
            {
                setAngle(angle);
                super.layoutInternal(currentNodes.nodes(), 0.0D);
            }
        } else
        {
            setAngle(angle);
            super.layoutInternal(currentNodes.nodes(), 0.0D);
        }
        // Finds the largest width or height among ring nodes, then the factor that spreads the
        // interior toward the ring's inner edge.
        double maxExtent = 0.0D;
        NodeCursor cursor = currentNodes.nodes();
        double scale;
        while(true)
        {
            if(cursor.ok())
            {
                Box box = graph.getRect(cursor.node());
                maxExtent = Math.max(maxExtent, box.getHeight());
                scale = Math.max(maxExtent, box.getWidth());
                if(flag != 0)
                    break;
                maxExtent = scale;
                cursor.next();
                if(flag == 0)
                    continue;
            }
            // With an outer radius of 300, a largest ring node side of 40 and radius 200 the
            // factor is 1.3; only factors above 1 are applied, so the interior is never pulled
            // inward.
            scale = (outerRadius - maxExtent) / radius;
            break;
        }
        if(scale > 1.0D)
            scaleUnfixed(scale);
        if(preserveScale)
        {
            // grow the layout step by step while node boxes still overlap
            ChainList pairs = collectOverlappingPairs(graph.nodes(), minSpacing);
            retainOverlappingPairs(pairs, minSpacing);
            double currentRadius = outerRadius;
            // Each round grows the radius by a fifth of the largest ring node side, but at least
            // 5: with a side of 40 the step is 8.
            double radiusStep = Math.max(maxExtent / 5D, 5D);
            int iteration = 0;
            do
            {
                // At most 5 scaling rounds run; the returned radius is the one measured before
                // this loop.
                if(pairs.isEmpty() || iteration++ >= 5)
                    return outerRadius;
                double nextRadius = currentRadius + radiusStep;
                // Going from 300 to 308 scales every centre by 308/300 ≈ 1.027 while node sizes
                // stay the same, so gaps widen.
                double scaleFactor = nextRadius / currentRadius;
                scaleNodes(scaleFactor);
                retainOverlappingPairs(pairs, minSpacing);
                currentRadius = nextRadius;
            } while(flag == 0);
        }
        return outerRadius;
    }

    /**
     * Scales every node centre about the origin by factor; node sizes are unchanged.
     */
    private void scaleNodes(double factor)
    {
        int flag = controlFlag;
        NodeCursor nc = graph.nodes();
        do
        {
            if(!nc.ok())
                break;
            Node n = nc.node();
            double x = graph.getCenterX(n);
            double y = graph.getCenterY(n);
            graph.setCenter(n, x * factor, y * factor);
            nc.next();
            if(flag != 0)
                break;
        } while(flag == 0);
    }

    /**
     * Grows a rectangle by amount on all four sides: (0, 0, 10, 20) grown by 5 becomes (−5, −5,
     * 20, 30).
     */
    private static Rect inflateBounds(Rect b, double amount)
    {
        return new Rect(b.getX() - amount, b.getY() - amount, b.getWidth() + 2D * amount, b.getHeight() + 2D * amount);
    }

    /**
     * Drops each pair whose nodes are no longer closer than minDist, so after a scaling round only
     * pairs that are still too close remain.
     */
    private void retainOverlappingPairs(ChainList pairs, double minDist)
    {
        int flag = controlFlag;
        for(ListCursor cursor = pairs.cursor(); cursor.ok();)
        {
            NodePair pair = (NodePair)cursor.current();
            if(!pair.overlaps(minDist))
                pairs.removeCell(cursor);
            cursor.next();
            if(flag != 0)
                break;
        }

    }

    /**
     * Pads each node box by minDist / 2, so two padded boxes meet when the gap between the real
     * boxes is below about minDist; IntersectionFinder reports those pairs to a PairCollector.
     */
    private ChainList collectOverlappingPairs(NodeCursor nc, double minDist)
    {
        int flag = controlFlag;
        ChainList nodeBounds = new ChainList();
        double extra = minDist * 0.5D;
        do
        {
            if(!nc.ok())
                break;
            Node n = nc.node();
            nodeBounds.add(new NodeBounds(n, inflateBounds(graph.getRect(n), extra)));
            nc.next();
            if(flag != 0)
                break;
        } while(true);
        PairCollector collector = new PairCollector();
        IntersectionFinder.findPairs(nodeBounds, collector);
        return collector.getPairs();
    }

    // Scores each node by how far apart its neighbours lie in the original order and
    // puts the first nodes of that ranking on the ring.
    private void assignRings(int requiredNumberOfLayers, int numberOnAllRings)
    {
        int flag = controlFlag;
        NodeMap degree = graph.createNodeMap();
        int totalNodes = graph.nodeCount();
        // Fixed nodes are marked first, so they score −1 below.
        if(fixedNodes != null)
        {
            for(Iterator nIter = fixedNodes.iterator(); nIter.hasNext();)
            {
                Node n = (Node)nIter.next();
                if(flag != 0)
                    break;
                placedNodes.setBool(n, true);
            }

        }
        // Array copy of the order; it is sorted by score later while the index map keeps each
        // node's original position.
        Node nodes[] = originalNodes.toNodeArray();
        NodeMap index = graph.createNodeMap();
        int idx = 0;
        for(NodeCursor nc = originalNodes.nodes(); nc.ok(); nc.next())
        {
            index.setInt(nc.node(), idx);
            idx++;
            if(flag != 0)
                break;
        }

        // Only in a tree do leaves get a score of 0 without looking at their edges.
        boolean isTree = TreeChecks.isTree(graph);
        // position while scoring, then number of nodes picked for the ring
        int i = 0;
        while(true)
        {
            int pos = i;
            int limit = nodes.length;
label0:
            while(true)
            {
                int start;
                // One node is scored per turn of the outer loop; once all are scored the array is
                // sorted and selection starts.
                if(pos < limit)
                {
                    Node n = nodes[i];
                    start = placedNodes.getBool(n) ? 1 : 0;
                    if(flag == 0)
                    {
label1:
                        {
                            if(start != 0)
                            {
                                degree.setInt(n, -1);
                                if(flag == 0)
                                    break label1;
                            }
                            if(isTree && n.degree() == 1)
                            {
                                degree.setInt(n, 0);
                                if(flag == 0)
                                    break label1;
                            }
                            int fixedNeighbors = 0;
                            EdgeCursor heIter = n.edges();
                            while(heIter.ok())
                            {
                                int neighborIndex = index.getInt(heIter.edge().opposite(n));
                                pos = i;
                                limit = neighborIndex;
                                if(flag != 0)
                                    continue label0;
                                int gap;
                                if(pos > limit)
                                {
                                    // Cyclic gap minus one: with 10 nodes, a node at 2 and a
                                    // neighbour at 7 give min(5, 5) − 1 = 4, while a neighbour at
                                    // 3 gives 0, so neighbours next to each other in the order
                                    // cost nothing.
                                    gap = Math.min(i - neighborIndex, (neighborIndex + totalNodes) - i) - 1;
                                    if(flag != 0)
                                        gap = Math.min(neighborIndex - i, (totalNodes + i) - neighborIndex) - 1;
                                } else
                                {
                                    gap = Math.min(neighborIndex - i, (totalNodes + i) - neighborIndex) - 1;
                                }
                                fixedNeighbors += gap;
                                heIter.next();
                                if(flag != 0)
                                    break;
                            }
                            // A node with no edges keeps a score of 0 and so is always taken.
                            degree.setInt(n, fixedNeighbors);
                        }
                        i++;
                        if(flag == 0)
                            break;
                        // Sorted by score with Comparators.intComparator over the degree map;
                        // selection then starts from the front of the array.
                        Comparators.sortArray(nodes, Comparators.intComparator(degree));
                        i = 0;
                        start = 0;
                    }
                } else
                {
                    Comparators.sortArray(nodes, Comparators.intComparator(degree));
                    i = 0;
                    start = 0;
                }
                // i now counts the nodes taken in this walk, starting from zero.
                int k = start;
                while(k < numberOnAllRings)
                {
                    Node n = nodes[k];
                    // Scores of zero or less cover placed nodes, tree leaves and nodes whose
                    // neighbours all sit next to them in the order, so these join the ring even
                    // after the target count is reached.
                    if(i < requiredNumberOfLayers || degree.getInt(n) <= 0)
                    {
                        placedNodes.setBool(n, true);
                        i++;
                    }
                    k++;
                    if(flag != 0)
                        break;
                }
                // The ring keeps the original order, not the score order.
                NodeList ring = new NodeList();
                NodeCursor nc = originalNodes.nodes();
                int count;
                while(true)
                {
                    if(nc.ok())
                    {
                        Node n = nc.node();
                        count = placedNodes.getBool(n) ? 1 : 0;
                        if(flag != 0)
                            break;
                        if(count != 0)
                            ring.add(n);
                        nc.next();
                        if(flag == 0)
                            continue;
                    }
                    currentNodes = ring;
                    count = currentNodes.size();
                    break;
                }
                if(count <= numberOnAllRings)
                    fillRings();
                graph.disposeNodeMap(degree);
                graph.disposeNodeMap(index);
                return;
            }
        }
    }

    // Inserts unplaced nodes whose two placed neighbours are adjacent on the ring
    // between those neighbours, until nothing changes.
    private void fillRings()
    {
        int flag = controlFlag;
        if(currentNodes.size() >= maxLayerSize)
            return;
        // Every node not yet marked is a candidate, in graph order.
        NodeList unplaced = new NodeList();
        NodeCursor nc = graph.nodes();
        while(true)
        {
            boolean placed = false;
            int pass;
            if(nc.ok())
            {
                Node n = nc.node();
                placed = placedNodes.getBool(n);
                if(flag == 0)
                {
                    if(!placed)
                        unplaced.add(n);
                    nc.next();
                    if(flag == 0)
                        continue;
                    pass = 0;
                } else
                {
                    pass = 1;
                }
            } else
            {
                pass = 0;
            }
label0:
            while(true)
            {
                if(pass != 0)
                {
                    // placed is false here, so a pass starts with no change recorded.
                    boolean changed = placed;
                    NodeCursor cursor = unplaced.nodes();
                    while(true)
                    {
                        NodeCursor uc = cursor;
                        while(true)
                        {
                            if(uc.ok())
                            {
                                Node n = uc.node();
                                NodeList placedNeighbors = new NodeList();
                                cursor = n.neighbors();
                                if(flag != 0)
                                    break;
                                NodeCursor neighbors = cursor;
                                int count;
                                while(true)
                                {
                                    if(neighbors.ok())
                                    {
                                        Node neighbor = neighbors.node();
                                        count = placedNodes.getBool(neighbor) ? 1 : 0;
                                        if(flag != 0)
                                            break;
                                        if(count != 0)
                                            placedNeighbors.add(neighbor);
                                        neighbors.next();
                                        if(flag == 0)
                                            continue;
                                    }
                                    count = placedNeighbors.size();
                                    break;
                                }
label1:
                                {
                                    // Nodes with one, three or more placed neighbours are left for
                                    // a later pass, after other insertions may have changed their
                                    // count.
                                    if(count == 2)
                                    {
                                        Node left = placedNeighbors.firstNode();
                                        Node right = placedNeighbors.lastNode();
                                        ListCell lHe = currentNodes.findCell(left);
                                        ListCell rHe = currentNodes.findCell(right);
                                        // cyclicSucc wraps around, so the last and first ring
                                        // nodes also count as neighbours on the ring.
                                        if(currentNodes.cyclicSucc(lHe) == rHe)
                                        {
                                            currentNodes.insertAfter(n, lHe);
                                            placedNodes.setBool(n, true);
                                            unplaced.remove(n);
                                            changed = true;
                                            if(flag == 0)
                                                break label1;
                                        }
                                        if(currentNodes.cyclicSucc(rHe) == lHe)
                                        {
                                            currentNodes.insertAfter(n, rHe);
                                            placedNodes.setBool(n, true);
                                            unplaced.remove(n);
                                            changed = true;
                                        }
                                    }
                                }
                                if(currentNodes.size() >= maxLayerSize)
                                    return;
                                uc.next();
                                if(flag == 0)
                                    continue;
                            }
                            // A pass with no insertion ends the method; after any insertion the
                            // unplaced list is scanned again from the start.
                            if(!changed)
                                return;
                            pass = 0;
                            continue label0;
                        }
                    }
                }
                placed = false;
                pass = 1;
            }
        }
    }

    /**
     * Scales the centres of interior nodes about the origin; ring nodes stay where they are.
     */
    private void scaleUnfixed(double factor)
    {
        int flag = controlFlag;
        NodeCursor nc = graph.nodes();
        do
        {
            if(!nc.ok())
                break;
            Node n = nc.node();
            if(!placedNodes.getBool(n))
            {
                double x = graph.getCenterX(n);
                double y = graph.getCenterY(n);
                graph.setCenter(n, x * factor, y * factor);
            }
            nc.next();
            if(flag != 0)
                break;
        } while(flag == 0);
    }

    /**
     * Largest distance of any node centre from the origin; 0 for an empty graph.
     */
    private double maxRadius()
    {
        int flag = controlFlag;
        double maxRadius = 0.0D;
        NodeCursor nc = graph.nodes();
        double radius;
        while(nc.ok())
        {
            Node n = nc.node();
            double x = graph.getCenterX(n);
            double y = graph.getCenterY(n);
            radius = Math.max(maxRadius, Math.sqrt(x * x + y * y));
            if(flag != 0)
                return radius;
            maxRadius = radius;
            nc.next();
            if(flag != 0)
                break;
        }
        radius = maxRadius;
        return radius;
    }

    /**
     * Marks every node whose centre lies at least outerRadius − tolerance from the origin, then
     * makes currentNodes all marked nodes sorted by angle. Nodes marked earlier stay on the ring
     * even if they now lie inside: with an outer radius of 200 and tolerance 10, nodes at 190 or
     * beyond are added.
     */
    private void sortNodesByAngle(double outerRadius, double tolerance)
    {
        int flag = controlFlag;
        NodeList nodesToSort = new NodeList();
        NodeCursor nc = graph.nodes();
        while(nc.ok())
        {
            Node n = nc.node();
            double x = graph.getCenterX(n);
            double y = graph.getCenterY(n);
            double r = Math.sqrt(x * x + y * y);
            if(flag != 0)
                return;
            if(r >= outerRadius - tolerance)
                placedNodes.setBool(n, true);
            if(placedNodes.getBool(n))
                nodesToSort.add(n);
            nc.next();
            if(flag != 0)
                break;
        }
        Comparators.sortList(nodesToSort, new Comparator() {

            public int compare(Object o, Object o2)
            {
                Node n1 = (Node)o;
                Node n2 = (Node)o2;
                // atan2 gives angles in (−π, π], so the sort starts at the angle nearest −π and
                // runs in increasing angle.
                double angle1 = Math.atan2(graph.getCenterY(n1), graph.getCenterX(n1));
                double angle2 = Math.atan2(graph.getCenterY(n2), graph.getCenterX(n2));
                if(angle1 < angle2)
                    return -1;
                return angle1 <= angle2 ? 0 : 1;
            }

        });
        currentNodes = nodesToSort;
    }

    /**
     * Lays out the nodes of nc with a fresh placedNodes map. Outside compact mode, graphs of at
     * most 8 nodes, or graphs whose nodes all score onto the ring, go on one circle. Otherwise the
     * ring is laid out by the base class, the interior starts at the origin and runLayerPass
     * spreads it.
     */
    void layoutInternal(NodeCursor nc, double radius)
    {
        placedNodes = graph.createNodeMap();
        originalNodes = new NodeList(nc);
        Pipeline pipeline = new Pipeline(false);
        ScaleAdjuster sizeAdjuster = new ScaleAdjuster();
        pipeline.setScaleAdjuster(sizeAdjuster);
        pipeline.setDeterministic(true);
        pipeline.addPreStep(new NodeSizeSetter());
        pipeline.addPreStep(new SizeResetter());
        maxLayerSize = graph.nodeCount();
        if(!useCompactLayout)
        {
            // A target of 8 ring nodes here instead of the √n formula of layoutCircle.
            assignRings(8, maxLayerSize);
            if(graph.nodeCount() <= 8 || graph.nodeCount() <= currentNodes.size())
            {
                setAngle(3.1415926535897931D / (double)graph.nodeCount());
                super.layoutInternal(originalNodes.nodes(), 0.0D);
                currentNodes = originalNodes;
                return;
            }
            setAngle(3.1415926535897931D / (double)currentNodes.size());
            super.layoutInternal(currentNodes.nodes(), 0.0D);
            zeroUnfixed();
            // Spacing is layoutSize / √n: a layout size of 400 with 16 nodes gives 100.
            runLayerPass(pipeline, layoutSize, sizeAdjuster, layoutSize / Math.sqrt(graph.nodeCount()));
            if(controlFlag != 0)
            {
                runCompactPass(pipeline, sizeAdjuster);
                runLayerPass(pipeline, layoutSize, sizeAdjuster, layoutSize / Math.sqrt(graph.nodeCount()));
            }
        } else
        {
            runCompactPass(pipeline, sizeAdjuster);
            runLayerPass(pipeline, layoutSize, sizeAdjuster, layoutSize / Math.sqrt(graph.nodeCount()));
        }
        graph.disposeNodeMap(placedNodes);
    }

    /**
     * Moves every node not on the ring to the origin, the ring's centre, so the following force
     * pass starts the interior from the middle.
     */
    void zeroUnfixed()
    {
        int flag = controlFlag;
        NodeCursor nc = graph.nodes();
        do
        {
            if(!nc.ok())
                break;
            Node n = nc.node();
            if(!placedNodes.getBool(n))
                graph.setCenter(n, 0.0D, 0.0D);
            nc.next();
            if(flag != 0)
                break;
        } while(flag == 0);
    }

    /**
     * Chooses ring nodes geometrically. Nodes farther than two standard deviations from the mean
     * distance to the centroid are hidden while a RingBalancer runs around the centroid. Then
     * every node no more than spacing inside the mean distance of the balanced ring, plus all
     * fixed nodes, is marked. currentNodes becomes the marked nodes in the sequencer's order
     * around the new centre.
     */
    private void balanceRing()
    {
        int flag = controlFlag;
        Location center = centroidOf(graph.nodes());
        double sum = 0.0D;
        double sumSq = 0.0D;
        double n = graph.nodeCount();
        NodeCursor nc = graph.nodes();
        double mean;
        while(true)
        {
            if(nc.ok())
            {
                Node node = nc.node();
                double dist = center.distanceTo(graph.getCenter(node));
                sum += dist;
                mean = sumSq + dist * dist;
                if(flag != 0)
                    break;
                sumSq = mean;
                nc.next();
                if(flag == 0)
                    continue;
            }
            mean = sum / n;
            break;
        }
        // Sample variance from the sums, clamped at zero: distances 3 and 5 give (2·34 − 64) /
        // (2·1) = 2, so the standard deviation is about 1.41 and the mean 4.
        double variance = (n * sumSq - sum * sum) / (n * (n - 1.0D));
        if(variance < 0.0D)
            variance = 0.0D;
        double sd = Math.sqrt(variance);
        NodeList outliers = new NodeList();
        // When distances barely vary no node is treated as an outlier.
        if(sd > 0.10000000000000001D)
        {
            NodeCursor nc2 = graph.nodes();
            do
            {
                if(!nc2.ok())
                    break;
                Node node = nc2.node();
                double dist = center.distanceTo(graph.getCenter(node));
                if(dist < mean - 2D * sd || dist > mean + 2D * sd)
                    outliers.add(node);
                nc2.next();
            } while(flag == 0);
        }
        GraphCleaner cleaner = new GraphCleaner(graph);
        cleaner.hide(outliers);
        RingBalancer ringBalancer = new RingBalancer();
        ringBalancer.setUseGivenCenter(true);
        ringBalancer.setCenter(center);
        ringBalancer.setRingMarks(placedNodes);
        ringBalancer.setKeepScale(false);
        ringBalancer.setTargetRadius(mean);
        ringBalancer.setRingWidth(mean);
        ringBalancer.setUseGivenCenter(true);
        ringBalancer.doLayout(graph);
        NodeList balancedList = ringBalancer.getRingNodes();
        // Hidden outliers come back before the ring's centroid and mean radius are measured.
        cleaner.restoreAll();
        center = centroidOf(balancedList.nodes());
        double distSum = 0.0D;
        n = balancedList.size();
        NodeCursor balancedCursor = balancedList.nodes();
        while(true)
        {
            if(balancedCursor.ok())
            {
                Node node = balancedCursor.node();
                distSum += center.distanceTo(graph.getCenter(node));
                balancedCursor.next();
                if(flag != 0)
                    break;
                if(flag == 0)
                    continue;
            }
            mean = distSum / n;
            break;
        }
        NodeCursor nc3 = graph.nodes();
label0:
        while(true)
        {
            if(nc3.ok())
            {
                Node node = nc3.node();
                double dist = center.distanceTo(graph.getCenter(node));
                if(flag != 0)
                    break;
                // Nodes lying no more than spacing inside the mean ring radius join the ring: with
                // mean 100 and spacing 15, every node at 85 or beyond.
                if(dist >= mean - spacing)
                    placedNodes.setBool(node, true);
                nc3.next();
                if(flag == 0)
                    continue;
            }
            if(fixedNodes != null)
            {
                Iterator nIter = fixedNodes.iterator();
                do
                {
                    if(!nIter.hasNext())
                        break;
                    Node node = (Node)nIter.next();
                    placedNodes.setBool(node, true);
                    if(flag != 0)
                        break label0;
                } while(flag == 0);
            }
            currentNodes = new NodeList();
            break;
        }
        // The sequencer is re-centred on the ring so originalNodes follows the ring's own centre.
        NodeSequencer sequencer = nodeSource();
        if(sequencer instanceof CircularLayouterBase.CenterSequencer)
            ((CircularLayouterBase.CenterSequencer)sequencer).setCenter(new Location(center.getX(), center.getY()));
        originalNodes = new NodeList(sequencer.sequenceNodes(graph));
        NodeCursor cursor = originalNodes.nodes();
        while(cursor.ok())
        {
            Node node = cursor.node();
            if(placedNodes.getBool(node))
                currentNodes.addNode(node);
            cursor.next();
            if(flag != 0)
                break;
        }
    }

    /**
     * Centre of the bounding box of all nodes, not their average position.
     */
    private Location computeCenter()
    {
        Rectangle2D rect = LayoutBounds.calcBounds(graph, graph.nodes());
        return new Location(rect.getCenterX(), rect.getCenterY());
    }

    /**
     * Average of the node centres of nc. The cursor is rewound first, so a cursor that was already
     * walked can be passed; an empty cursor gives NaN coordinates.
     */
    private Location centroidOf(NodeCursor nc)
    {
        int flag = controlFlag;
        double averageX = 0.0D;
        double averageY = 0.0D;
        nc.toFirst();
        while(true)
        {
            if(nc.ok())
            {
                Node node = nc.node();
                averageX += graph.getCenterX(node);
                averageY += graph.getCenterY(node);
                nc.next();
                if(flag != 0)
                    break;
                if(flag == 0)
                    continue;
            }
            averageX /= (double)nc.size();
            averageY /= (double)nc.size();
            break;
        }
        return new Location(averageX, averageY);
    }

    /**
     * Post step of the ring pass that widens the ring while the interior is still moving much.
     * Each round it averages the weighted displacement of the interior nodes and, if the resulting
     * step is large enough, enlarges the constraint circle and scales ring node positions by the
     * same ratio.
     */
    class RadiusAdjuster
        implements Step
    {

        private double minStep;

        private double accumulated;

        public double getMinStep()
        {
            return minStep;
        }

        public void setMinStep(double d)
        {
            minStep = d;
        }

        public double getAccumulated()
        {
            return accumulated;
        }

        public void setAccumulated(double d)
        {
            accumulated = d;
        }

        public void apply(LayerContext context, LayoutData layoutData)
        {
            int flag = CircularLayouterBase.controlFlag;
            Graph layerGraph = layoutData.getGraph();
            // With no interior nodes there is nothing to average, and the division below would be
            // by zero.
            if(layerGraph.nodeCount() - currentNodes.size() <= 0)
                return;
            double averageSize = 0.0D;
            // Displacements are divided by the pipeline's current scale so the average does not
            // depend on it.
            double averageWeight = 1.0D / layoutData.getScale();
            NodeCursor nc = layerGraph.nodes();
            while(true)
            {
                if(nc.ok())
                {
                    Node node = nc.node();
                    if(flag != 0)
                        break;
                    if(!outer().placedNodes.getBool(node))
                    {
                        double displacement = layoutData.getDisplacement(node).length() * averageWeight;
                        averageSize += nodeWeights.getDouble(node) * displacement;
                    }
                    nc.next();
                    if(flag == 0)
                        continue;
                }
                averageSize /= (double)(layerGraph.nodeCount() - currentNodes.size());
                break;
            }
            double threshold = minStep;
            double remaining = 1.0D - context.getProgress();
            // The step shrinks as the run progresses: with minStep 20, an average of 2 and
            // progress 0.25 the step is 20·2·0.75 = 30, so the radius goes from 100 to 130 and
            // ring nodes move out by 1.3. With an average of 1 at progress 0.5 the step is 10 and
            // nothing changes.
            double step = minStep * averageSize * remaining;
            if(averageSize != 0.0D && step >= threshold)
            {
                double oldAccumulated = accumulated;
                accumulated += step;
                circleLayer.setRadius(accumulated);
                double scaleFactor = accumulated / oldAccumulated;
                NodeCursor ringCursor = currentNodes.nodes();
                do
                {
                    if(!ringCursor.ok())
                        return;
                    LayoutData.NodeState state = layoutData.getState(ringCursor.node());
                    // Ring nodes are scaled about the origin so they follow the new circle at
                    // once.
                    state.setPosition(state.getX() * scaleFactor, state.getY() * scaleFactor, 0.0D);
                    ringCursor.next();
                } while(flag == 0);
            }
        }

        private CircularLayouter outer()
        {
            return CircularLayouter.this;
        }

        RadiusAdjuster()
        {
        }
    }


    /**
     * Circle constraint that also stores the value of each placement in nodeWeights, where
     * RadiusAdjuster uses it to weight that node's displacement.
     */
    class RingLayoutStep extends CirclePlacer
    {

        public MoveResult place(NodeInfo ni, LayerContext ctx, Placement placement)
        {
            super.place(ni, ctx, placement);
            nodeWeights.setDouble(ni.getNode(), placement.getValue());
            return placement;
        }

        RingLayoutStep()
        {
        }
    }


    /**
     * Sets the weight of each node in currentNodes to 1 in the layout data.
     */
    class SizeResetter
        implements Step
    {

        public void apply(LayerContext context, LayoutData layoutData)
        {
            int flag = CircularLayouterBase.controlFlag;
            for(NodeCursor cursor = currentNodes.nodes(); cursor.ok();)
            {
                Node n = cursor.node();
                layoutData.getState(n).setWeight(1.0D);
                cursor.next();
                if(flag != 0)
                    break;
            }

        }

        SizeResetter()
        {
        }
    }


    /**
     * Gives every node a radius equal to the larger side of its box: 50 for a 30 × 50 node.
     */
    static class NodeSizeSetter
        implements Step
    {

        public void apply(LayerContext context, LayoutData layoutData)
        {
            int flag = CircularLayouterBase.controlFlag;
            LayoutGraph g = layoutData.getGraph();
            NodeCursor nc = g.nodes();
            do
            {
                if(!nc.ok())
                    break;
                Node n = nc.node();
                layoutData.getState(n).setRadius(Math.max(g.getWidth(n), g.getHeight(n)));
                nc.next();
                if(flag != 0)
                    break;
            } while(flag == 0);
        }

        NodeSizeSetter()
        {
        }
    }


    /**
     * Holds a node and its padded box for IntersectionFinder.
     */
    static class NodeBounds
        implements BoundedNode
    {

        private Node node;

        private Rect bounds;

        NodeBounds(Node node, Rect bounds)
        {
            this.node = node;
            this.bounds = bounds;
        }

        public Node getNode()
        {
            return node;
        }

        public Rect getBounds()
        {
            return bounds;
        }
    }


    class NodePair
    {

        Node source;

        Node target;

        /**
         * With a positive minDist the pair is close when the distance between the two boxes is
         * below it; with zero or less only overlapping boxes count.
         */
        boolean overlaps(double minDist)
        {
            if(minDist > 0.0D)
            {
                Rect b1 = graph.getRect(source);
                Rect b2 = graph.getRect(target);
                return GeometryUtil.distance(b1, b2) < minDist;
            } else
            {
                Rect b1 = graph.getRect(source);
                Rect b2 = graph.getRect(target);
                return Rect.intersects(b1, b2);
            }
        }

        NodePair(Node source, Node target)
        {
            this.source = source;
            this.target = target;
        }
    }


    /**
     * Gathers each pair reported by IntersectionFinder as a NodePair, in the order they are
     * reported.
     */
    class PairCollector
        implements IntersectionFinder.PairSink
    {

        private ChainList pairs;

        public ChainList getPairs()
        {
            return pairs;
        }

        public void onPair(Object node, Object another)
        {
            NodeBounds nb1 = (NodeBounds)node;
            NodeBounds nb2 = (NodeBounds)another;
            pairs.add(new NodePair(nb1.getNode(), nb2.getNode()));
        }

        PairCollector()
        {
            pairs = new ChainList();
        }
    }

}
