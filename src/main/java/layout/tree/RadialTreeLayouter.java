package layout.tree;

import java.util.Comparator;

import app.graph.CycleChecks;
import y.geom.Geometry;
import y.geom.Location;
import y.geom.Rectangle2D2;
import y.geom.Size2D;
import y.graph.BooleanMap;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.ElementCursor;
import y.graph.Graph;
import y.graph.Handle;
import y.graph.InvalidGraphException;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeMap;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.LayoutTranslator;
import layout.sequence.PointUtil;
import layout.sequence.PortLabel;
import layout.grouping.SplineEdgeLayout;
import y.util.Comparators;
import y.util.Debug;

public class RadialTreeLayouter extends LayoutStage
{
    private static final int MAX_BISECTION_STEPS = 32;
    private static final double EPSILON = 0.00001d;

    /**
    * Denotes the default root selection scheme.
    */
    public static final byte ROOT_MODE_DEFAULT = 0;
    /**
    * Denotes the first alternative root selection scheme.
    */
    public static final byte ROOT_MODE_FIRST = 1;
    /**
    * Denotes the default strategy to order children of the nodes
    * in the tree: children are sorted by the weight of their subtrees
    * and placed alternately from the lightest and the heaviest end.
    * This strategy is overridden by a child comparator, see
    * {@link #setChildComparator(java.util.Comparator)}.
    */
    public static final byte CHILD_ORDER_DEFAULT = 0;
    /**
    * Denotes the strategy to sort children of the nodes
    * according to the angle their subtrees need.
    * Every second child is placed in ascending order,
    * the remaining ones in descending order.
    */
    public static final byte CHILD_ORDER_DEPTH = 1;
    /**
    * Denotes the strategy to sort children of the nodes
    * according to the angle their subtrees need.
    * Every second child is placed in ascending order,
    * the remaining ones in descending order.
    */
    public static final byte CHILD_ORDER_SIZE = 2;

    private static double depthTolerance = 1000;

    private double childAngle = 340;
    private double leafAngle = 360;
    private double nodeSpacing = 40;
    private boolean averageNodeSize = false;
    private double tolerance = 0.5;
    private byte rootSelection = 0;
    private boolean sortByAngle = false;
    private int minimumDistance = 0;

    private NodeMap subtreeWeights;

    private byte childOrder = CHILD_ORDER_DEFAULT;

    private boolean useNodeBounds;

    private NodeData[] nodeData;

    protected LayoutGraph graph;

    private Comparator childComparator;

    private NodeMap savedPositions;

    /**
    * Creates a new instance.
    */
    public RadialTreeLayouter() 
    {
        //configure core layouter
        LayoutTranslator coreLayouter = getCoreLayouter();
        // Spline edge routing in the core layouter is turned off for this stage.
        if (coreLayouter instanceof SplineEdgeLayout)
            ((SplineEdgeLayout)coreLayouter).setEnabled(false);
    }

    /**
    * Retrieves the child comparator that will be used to sort all
    * children of all nodes in the tree.
    * By default no comparator is used, i.e. this method will return the
    * value <code>null</code>.
    *
    * @see layout.tree.RadialTreeLayouter#setChildComparator(java.util.Comparator)
    * @see y.graph.Node#sortOutEdges(java.util.Comparator)
    */
    public Comparator getChildComparator()
    {
        return childComparator;
    }

    /**
    * Specifies a child comparator that will be used to sort all
    * children of all nodes in the tree.
    *
    * @see layout.tree.RadialTreeLayouter#getChildComparator()
    * @see RadialTreeLayouter#setChildOrder(byte)
    * @see y.graph.Node#sortOutEdges(Comparator)
    */
    public void setChildComparator(Comparator comparator)
    {
        this.childComparator = comparator;
    }

    /**
    * Retrieves the current strategy for sorting children.
    *
    * @see RadialTreeLayouter#setChildOrder(byte)
    */
    public byte getChildOrder()
    {
        return childOrder;
    }

    /**
    * Sets the strategy for sorting children
    * of all nodes. The default is
    * {@link RadialTreeLayouter#CHILD_ORDER_DEFAULT}.
    * Possible values are:
    * <ul>
    *   <li>{@link RadialTreeLayouter#CHILD_ORDER_DEPTH}</li>
    *   <li>{@link RadialTreeLayouter#CHILD_ORDER_SIZE}</li>
    *   <li>{@link RadialTreeLayouter#CHILD_ORDER_DEFAULT}</li>
    * </ul>
    *
    * @param order the strategy for sorting children in the tree
    */
    public void setChildOrder(byte order)
    {
        this.childOrder = order;
    }

    public int getMinimumDistance()
    {
        return minimumDistance;
    }


    public void setMinimumDistance(int minimumDistance)
    {
        this.minimumDistance = minimumDistance;
    }

    /**
    * Returns <code>true</code> if children are sorted
    * according to the angle of their current position around their parent;
    * returns <code>false</code> otherwise.
    *
    * @return Returns the sort mode.
    * @see layout.tree.RadialTreeLayouter#setSortByAngle(boolean)
    */
    public boolean isSortByAngle()
    {
        return sortByAngle;
    }

    /**
    * Specifies whether children should be sorted according to the
    * angle of their current position around their parent.
    * If enabled, this takes precedence over the child comparator
    * and the setting {@link RadialTreeLayouter#setChildOrder(byte)}.
    *
    * @param sortByAngle whether to sort children by angle.
    */
    public void setSortByAngle(boolean sortByAngle)
    {
        this.sortByAngle = sortByAngle;
    }

    /**
     * Sets the current root selection mode, e.g.
     * {@link RadialTreeLayouter#ROOT_MODE_DEFAULT} or
     * {@link RadialTreeLayouter#ROOT_MODE_FIRST}.
     * @param mode the new root selection mode of this layouter
     * @see RadialTreeLayouter#getRootSelection()
     */
    public void setRootSelection(byte mode)
    {
        this.rootSelection = mode;
    }

    /**
     * Returns the current root selection mode.
     * @return the current root selection mode
     * @see RadialTreeLayouter#setRootSelection(byte)
     */
    public byte getRootSelection()
    {
        return rootSelection;
    }

    /**
    * Sets the maximum angle to be used to arrange the child nodes of a node.
    * @param angle the angle in degrees. Values are clamped to the range
    * 1 to 359. The default is 340 degrees.
    */
    public void setChildAngle(int angle)
    {
        if (angle < 1) angle = 1;
        else if (angle > 359) angle = 359;
        childAngle = angle;
    }

    /**
    * Sets the angle to be used to arrange the child nodes of the root node.
    * @param angle the angle in degrees. Values are clamped to the range
    * 1 to 359. The default is 360 degrees.
    */
    public void setLeafAngle(int angle)
    {
        // 360 cannot be set here; only the initial leaf angle is 360.
        if (angle < 1) angle = 1;
        else if (angle > 359) angle = 359;
        leafAngle = angle;
    }

    public int getLeafAngle()
    {
        return (int) leafAngle;
    }

    public int getChildAngle()
    {
        return (int) childAngle;
    }

    /**
    * Specifies whether the node radius is taken from the average of
    * width and height instead of half the node's diagonal.
    */
    public void setAverageNodeSize(boolean averageNodeSize)
    {
        this.averageNodeSize = averageNodeSize;
    }

    public boolean isAverageNodeSize()
    {
        return this.averageNodeSize;
    }


    /**
    * Sets the tolerance used when evaluating the "squeeze factor"
    * of the subtrees of a node. The layout algorithm attempts to
    * reduce the squeeze factor by iteratively scaling the offsets
    * around the node until the angle needed by the children
    * is close enough to the available angle
    * (as defined by setChildAngle).
    * @param tolerance a value between 0.0 and 1.0
    */
    public void setTolerance(double tolerance)
    {
        // Non-positive values become 0.05, and values above 1 become 1.
        if (tolerance <= 0) tolerance = 0.05;
        if (tolerance > 1) tolerance = 1.0;
        this.tolerance = tolerance;
    }

    public double getTolerance()
    {
        return this.tolerance;
    }

    public void setNodeSpacing(int d)
    {
        this.nodeSpacing = (double) d;
    }

    public int getNodeSpacing()
    {
        return (int)this.nodeSpacing;
    }

    /**
     * If this option is enabled, nodes are enlarged during the layout
     * so that they also cover their labels.
     */
    public boolean isUseNodeBounds()
    {
        return useNodeBounds;
    }

    public void setUseNodeBounds(boolean useNodeBounds)
    {
        this.useNodeBounds = useNodeBounds;
    }


    /**
    * Applies this radial tree layout algorithm on the given graph.
    * The graph has to be a tree.
    * @param graph LayoutGraph to apply the layout to.
    */
    public void layout(LayoutGraph graph)
    {
    	if(!CycleChecks.isTree(graph))
        	throw new InvalidGraphException("Graph is not a tree");

        this.graph = graph;

        this.subtreeWeights = graph.createNodeMap();

        // Must run before weights and radii are computed, since both read the enlarged sizes.
        if(isUseNodeBounds()) storeNodeBounds(graph);

        Node root = selectRoot();

        // Weights and layout follow out-edges, so the tree must first be directed away from the
        // root.
        EdgeList removedEdges = CycleChecks.directTree(graph, root);
        this.computeSubtreeWeight(root, subtreeWeights);

        PointUtil.resetEdgePaths(graph);

        // Indexed by node.index(), which assumes indices cover 0 to nodeCount - 1.
        nodeData = new NodeData[graph.nodeCount()];

        NodeCursor nodeCursor = graph.nodes();
        while (nodeCursor.ok())
        {
            Node v = nodeCursor.node();
            // In the directed tree each non-root node has exactly one predecessor. Its distance
            // starts at spacing plus the parent's radius and may be scaled up by
            // distributeChildren.
            if (v != root)
                setNodeData(v, new NodeData(nodeSpacing + getNodeRadius(v.predecessors().node())));
            else
                setNodeData(v, new NodeData(Math.max(nodeSpacing, minimumDistance)));
            nodeCursor.next();
        }

        layoutSubtree(root);

        // All placements are relative offsets, so the root's centre anchors the drawing at the
        // origin.
        graph.setCenter(root, 0.0, 0.0);

        propagatePositions(root);

        // Restores the original sizes while keeping the computed centres.
        if(isUseNodeBounds()) restoreNodeBounds(graph);

        // Edges removed while directing the tree are put back only after positions are set.
        while(!removedEdges.isEmpty())
            graph.reInsertEdge(removedEdges.popEdge());

        graph.disposeNodeMap(subtreeWeights);
    }

    private void storeNodeBounds(LayoutGraph graph)
    {
        savedPositions = graph.createNodeMap();

        NodeCursor nodes = graph.nodes();
        while(nodes.ok())
        {
            final Node n = nodes.node();

            Rectangle2D2 r = graph.getRectangle(n);
            PortLabel[] labels = graph.getLabels(n);
            for(int j = 0; j < labels.length; j++)
                r = unionRect(r, labels[j].getBounds());

            // Holds the original size, which restoreNodeBounds applies again.
            savedPositions.set(n, graph.getSize(n));

            //enlarge the node symmetrically around its center so that it covers its labels
            Location c = graph.getCenter(n);
            // Each size is twice the larger distance from the centre to the label-inclusive
            // bounds, so the centre stays put. For a centre x of 50 and bounds from 20 to 90 the
            // width becomes 2 * 40 = 80. The small addend keeps floor from dropping a value just
            // below a whole number.
            graph.setSize(n,
                2*Math.floor(1e-5 + Math.max(c.getX() - r.getX(), r.getX() + r.getWidth() - c.getX())),
                2*Math.floor(1e-5 + Math.max(c.getY() - r.getY(), r.getY() + r.getHeight() - c.getY()))
            );
            graph.setCenterLocation(n, c);
            nodes.next();
        }
    }

    private void restoreNodeBounds(LayoutGraph graph)
    {
        NodeCursor nodes = graph.nodes();
        while(nodes.ok())
        {
            final Node n = nodes.node();
            Location c = graph.getCenter(n);
            graph.applySize(n, (Size2D) savedPositions.get(n));
            graph.setCenterLocation(n, c);
            nodes.next();
        }

        graph.disposeNodeMap(savedPositions);
    }

    private static Rectangle2D2 unionRect(Rectangle2D2 r1, Rectangle2D2 r2)
    {
        // A null rectangle is ignored; two nulls yield null.
        if(r1 == null || r2 == null)
            return r1 == null ? r2 : r1;

        final double minX = Math.min(r1.getX(), r2.getX());
        final double maxX = Math.max(r1.getX() + r1.getWidth(), r2.getX() + r2.getWidth());
        final double minY = Math.min(r1.getY(), r2.getY());
        final double maxY = Math.max(r1.getY() + r1.getHeight(), r2.getY() + r2.getHeight());

        return new Rectangle2D2(minX, minY, maxX-minX, maxY-minY);
    }

    private double computeSubtreeWeight(Node root, NodeMap weights)
    {
        // Weight is the total node area of the subtree.
        double weight = graph.getWidth(root) * graph.getHeight(root);

        Edge e = root.firstOutEdge();
        while (e != null)
        {
            weight += computeSubtreeWeight(e.target(), weights);
            e = e.nextOutEdge();
        }

        weights.setDouble(root, weight);

        return weight;
    }

    public boolean canLayout(LayoutGraph g)
    {

        return CycleChecks.isTree(g);
    }

    /**
    * Returns the layout data of the given node.
    *
    * @see layout.tree.RadialTreeLayouter.NodeData
    */
    protected NodeData getNodeInfo(Node n)
    {
        return nodeData[n.index()];
    }

    protected Node selectRoot()
    {
        switch (this.rootSelection)
        {
        case ROOT_MODE_FIRST:
            return CycleChecks.findFirstRoot(this.graph);
        // Mode 2 has no named constant; any other value falls back to the centre root.
        case 2:
        	return CycleChecks.findBalancedRoot(this.graph);
        default:
            return CycleChecks.findCenterRoot(this.graph);
        }
    }

    protected void distributeChildren(Node node)
    {
        double availableAngle = getAvailableAngle(node);
        double w = computeLayoutWidth(node);
        if (w > availableAngle)
        {
            boolean scaled = false;
            // top is the first power of two at which the children fit. top / 2 is either 1 or the
            // last doubling that did not fit, so the bisection starts with a valid bracket.
            double top = findUpperScale(node, availableAngle, w);
            double bot = top / 2;
            // Accepted gap between extent and available angle, for example 0.5 * 0.3 * 340 = 51
            // degrees with the defaults.
            double tol = getTolerance() * (availableAngle * 0.3);
            //compute extent according to available angle
            for (int i = 0; i < MAX_BISECTION_STEPS; i++)
            {
                // The loop may stop early only right after a scale that fits, so top always holds
                // a fitting scale.
                if (scaled)
                {
                    if (Math.abs(w - availableAngle) <= tol)
                        break;
                }

                final double alpha = (bot + top) / 2;
                //new width after scaling contours around
                w = computeExtent(node, alpha);
                if (w <= availableAngle)
                {
                    top = alpha;
                    scaled = true;
                }
                else
                {
                    bot = alpha;
                    scaled = false;
                }
            }

            // Recomputed because the last w may belong to a rejected scale. It also rewrites the
            // children's offsets for top before their radii are scaled.
            w = computeExtent(node, top);
            scaleOffsets(node, top);
        }

        // Whatever angle is left over is split evenly onto both sides of every child. For 340
        // available, an extent of 300 and four children, each offset grows by 40 / 8 = 5 degrees.
        // This is reached only with at least one child, because layoutSubtree handles leaves
        // before calling it.
        double delta = (availableAngle - w) / (2*node.outDegree());
        NodeCursor nc = node.successors();
        while (nc.ok())
        {
            NodeData cd = getNodeInfo(nc.node());
            cd.leftOffset += delta;
            cd.rightOffset += delta;
            nc.next();
        }

        // Sorting comes after the offsets are final, because the comparators read getSpan. It
        // comes before layoutSubtree places the children in out-edge order.
        sortChildren(node);
    }

    private double findUpperScale(Node node, double availableAngle, double w)
    {
        double top = 1.0;
        // Doubling ends only once the children fit, which relies on a larger scale never widening
        // their extent.
        while (w > availableAngle)
        {
            //compute upper scale bound available angle
            top *= 2;
            w = computeExtent(node, top);
        }

        return top;
    }

    private void scaleOffsets(Node node, double alpha)
    {
        NodeCursor nc = node.successors();
        while (nc.ok())
        {
            NodeData cd = getNodeInfo(nc.node());
            // Only the radius is scaled; the offsets for this scale were already written by the
            // last computeExtent call.
            cd.radius *= alpha;
            nc.next();
        }
    }

    protected void sortChildren(Node node)
    {
        if (sortByAngle)
        {
            sortChildrenByAngle(node);
            return;
        }
        if (childComparator != null)
        {
            node.sortOutEdges(childComparator);
            return;
        }
        switch (childOrder)
        {
        case CHILD_ORDER_DEFAULT:
            arrangeChildrenByDepth(node);
            break;
        default:
            arrangeChildrenBySize(node);
        }
    }

    /**
     * Angle of the vector from v1 to v2.
     */
    static double angleBetween(Location v1, Location v2)
    {
        final double dx = v2.x - v1.x;
        final double dy = v2.y - v1.y;
        return Math.atan2(dy, dx);
    }

    private void sortChildrenByAngle(Node node)
    {
        final LayoutGraph graph = (LayoutGraph) node.getGraph();
        final Location center = graph.getCenter(node);
        final Location root = node.inDegree() > 0? graph.getCenter(node.firstInEdge().source()) : null;
        // Angles are normalized to start at the direction of the parent, or pi for the root. They
        // come from the current input centres, because new positions are written only later.
        final double rootAngle = root == null? Math.PI : angleBetween(center, root);

        node.sortOutEdges(new Comparator() {
            public int compare(Object o1, Object o2)
            {
                final Location t1 = graph.getCenter(((Edge)o1).target());
                final Location t2 = graph.getCenter(((Edge)o2).target());
                double ang1 = angleBetween(center, t1);
                if (ang1 < rootAngle)
                    ang1 += 2*Math.PI;
                double ang2 = angleBetween(center, t2);
                if (ang2 < rootAngle)
                    ang2 += 2*Math.PI;
                // Reversed result: larger angles sort first.
                return ang1 < ang2? 1 : ang1 > ang2? -1 : 0;
            }
        });
    }

    class DepthComparator implements Comparator, Comparators.SafeComparator
    {
        public int compare(Object o1, Object o2)
        {
            final Node v1 = ((Edge)o1).target();
            final Node v2 = ((Edge)o2).target();
            final double d1 = subtreeWeights.getDouble(v1);
            final double d2 = subtreeWeights.getDouble(v2);
            // Weights within depthTolerance area units count as equal and fall back to comparing
            // spans.
            if (d1 > d2 + depthTolerance) return 1;
            if (d1 + depthTolerance < d2)  return -1;
            return Comparators.compare(getNodeInfo(v1).getSpan(), getNodeInfo(v2).getSpan());
        }
    }

    private void arrangeChildrenByDepth(Node v)
    {
        Edge[] oes = new Edge[v.outDegree()];
        int i = 0;
        for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next(), ++i)
            oes[i] = ec.edge();

        Comparators.sort(oes, this.new DepthComparator());

        int idx = 0;
        for (; idx < oes.length; ++idx)
            graph.hideEdge(oes[idx]);
        idx = 0;

        // The order of unhiding sets the new out-edge order: lightest, heaviest, second lightest,
        // second heaviest, and so on. Five sorted edges e0..e4 give e0, e4, e1, e3, e2, with the
        // middle one added once.
        while (idx < oes.length)
        {
            final int si = oes.length-1-idx;
            if (si < idx) break;
            graph.unhideEdge(oes[idx]);
            if (si == idx) break;
            graph.unhideEdge(oes[si]);
            ++idx;
        }
    }

    class SubtreeSizeComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            final Node v1 = ((Edge)o1).target();
            final Node v2 = ((Edge)o2).target();
            return Comparators.compare(getNodeInfo(v1).getSpan(), getNodeInfo(v2).getSpan());
        }
    }

    private void arrangeChildrenBySize(Node v)
    {
        Edge[] oes = new Edge[v.outDegree()];

        int i = 0;
        for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next(), ++i)
            oes[i] = ec.edge();

        Comparators.sort(oes, this.new SubtreeSizeComparator());

        int idx = 0;
        for (; idx < oes.length; ++idx)
            graph.hideEdge(oes[idx]);
        idx = 0;

        // Even positions first in ascending order, then odd positions in descending order, which
        // puts the largest spans in the middle. Five edges give e0, e2, e4, e3, e1.
        while (idx < oes.length)
        {
            graph.unhideEdge(oes[idx]);
            idx += 2;
        }

        // Starts at the largest odd index; with a single edge this loop is skipped.
        idx = oes.length - 1;
        if (idx % 2 == 0) --idx;

        while (idx > 0)
        {
            graph.unhideEdge(oes[idx]);
            idx -= 2;
        }
    }

    protected double getAvailableAngle(Node node)
    {
        // The root uses the leaf angle; a node with exactly two children gets at most 180 degrees.
        return node.inDegree() == 0 ? leafAngle : node.outDegree() == 2 ?
            Math.min(180, childAngle) : childAngle;
    }

    protected double computeLayoutWidth(Node n)
    {
        return computeExtent(n, 1);
    }

    protected double computeExtent(Node node, double scale1)
    {
        double size = 0;

        EdgeCursor ec = node.outEdges();
        while (ec.ok())
        {
            NodeData cd = getNodeInfo(ec.edge().target());

            // The parent centre sits radius * scale to the left of the contour, level with the
            // child's centre.
            double x1 = -cd.radius*scale1;
            double y1 = cd.centerY;

            ChainList segments = cd.shape;

            double a = 0.0;
            double an = a + 1;

            Handle p1 = segments.firstCell();
            Location sp1 = (Location)p1.getInfo();

            // Walks forward around the hull while the slope from the parent to the current vertex
            // exceeds the slope of the next hull edge. The vertex where it stops is the tangent
            // point. The starting values only force a first pass.
            while (an > a)
            {
                Location m0 = sp1;
                p1 = segments.cyclicSucc(p1);
                sp1 = (Location)p1.getInfo();
                a = (sp1.getY() - m0.getY()) / (sp1.getX() - m0.getX());
                an = (m0.getY() - y1) / (m0.getX() - x1);
            }

            // The tangent angle in degrees, negated, becomes the half-angle on this side.
            cd.leftOffset = -Geometry.toDegrees(Math.atan(an));

            p1 = segments.firstCell();
            Location sl = (Location)p1.getInfo();

            // Moves to the last successor that shares the first vertex's x, so the backward walk
            // starts from the far end of that vertical side.
            Handle n1 = p1.succ();
            while (((Location)n1.getInfo()).getX() == sl.getX())
            {
                p1 = n1;
                sl = (Location)p1.getInfo();
                n1 = p1.succ();
            }

            // Mirror of the forward walk: steps backward until the slope from the parent no longer
            // falls below the edge slope, which finds the tangent on the other side.
            a = 0.0;
            an = a - 1;
            while (an < a)
            {
                Location m0 = sl;
                p1 = segments.cyclicPred(p1);
                sl = (Location)p1.getInfo();
                a = (sl.getY() - m0.getY()) / (sl.getX() - m0.getX());
                an = (m0.getY() - y1) / (m0.getX() - x1);
            }

            cd.rightOffset = Geometry.toDegrees(Math.atan(an));

            size += cd.leftOffset + cd.rightOffset;
            ec.next();
        }
        return size;
    }

    void setNodeData(Node node, NodeData d)
    {
        nodeData[node.index()] = d;
    }

    void buildLeafContour(Node node)
    {
        NodeData cd = getNodeInfo(node);

        // A square of side twice the radius with its corner at the origin, matching the normalized
        // hulls. For a radius of 25 the centre is at (25, 25).
        double s = 2.0*getNodeRadius(node);
        ChainList shape = new ChainList();
        shape.add(new Location(0, 0));
        shape.add(new Location(0, s));
        shape.add(new Location(s, s));
        shape.add(new Location(s, 0));
        cd.shape = shape;
        cd.centerX = s/2.0d;
        cd.centerY = s/2.0d;
    }

    void buildNodeContour(Node node)
    {
        if (node.outDegree() == 0)
        {
            buildLeafContour(node);
            return;
        }

        NodeData cd = getNodeInfo(node);
        double  r = getNodeRadius(node);

        ChainList segments = new ChainList();
        segments.add(new Location(-r, -r));
        segments.add(new Location(-r, r));
        segments.add(new Location(r, -r));
        segments.add(new Location(r, r));

        NodeCursor nc = node.successors();
        while (nc.ok())
        {
            NodeData sd = getNodeInfo(nc.node());
            segments.splice(sd.shape);
            nc.next();
        }

        // Hull of the node square and all child contours; the parent measures its offsets against
        // this hull.
        ChainList oldSegments = Geometry.convexHull(segments);

        //move the hull so that its minimum lies at 0, 0
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        ElementCursor ec = oldSegments.cursor();
        while (ec.ok())
        {
            Location m1 = (Location)ec.current();
            minX = m1.getX() < minX ? m1.getX() : minX;
            maxX = m1.getX() > maxX ? m1.getX() : maxX;
            minY = m1.getY() < minY ? m1.getY() : minY;
            maxY = m1.getY() > maxY ? m1.getY() : maxY;
            ec.next();
        }
        double w = maxX - minX;
        double h = maxY - minY;

        segments = new ChainList();
        ec = oldSegments.cursor();
        while (ec.ok())
        {
            Location m1 = (Location)ec.current();
            segments.add(new Location(m1.getX() - minX, m1.getY() - minY));
            ec.next();
        }

        cd.shape = segments;
        // Node centre within the shifted contour, since the node square was centred on the origin
        // before the shift.
        cd.centerX = -minX;
        cd.centerY = -minY;
    }

    void layoutSubtree(Node node)
    {
        // Post-order: a node's contour needs its children's final contours, and distributeChildren
        // reads them.
        if (node.outDegree() == 0)
        {
            buildNodeContour(node);
            return;
        }

        NodeCursor ch = node.successors();
        while (ch.ok())
        {
            layoutSubtree(ch.node());
            ch.next();
        }

        distributeChildren(node);

        //position subtrees
        double a = 0.0;

        NodeCursor nc = node.successors();
        while (nc.ok())
        {
            NodeData cd = getNodeInfo(nc.node());

            // The leftover angle, 360 minus the available angle, is centred on 180 degrees, which
            // is the side that faces the parent once propagatePositions rotates the subtree.
            // Children follow at decreasing angles, each turned so that its right offset and
            // padding lie ahead of its centre line. For 340 available the first child starts at
            // 170 degrees, so a right offset of 20 with no padding rotates it to 150.
            double d = 180 - (360 - getAvailableAngle(node))/2.0 - a - (cd.rightOffset + cd.padding);
            a += cd.getSpan();
            double ad = Geometry.toRadians(d);

            double sx = Math.sin(ad);
            double cx = Math.cos(ad);

            Handle p = cd.shape.firstCell();
            while (p != null)
            {
                Location sp = (Location)p.getInfo();

                // Shifts the contour so that the parent centre, radius to the left at height
                // centerY, becomes the origin, then rotates it by d.
                double x2 = sp.getX() + cd.radius;
                double y2 = sp.getY() - cd.centerY;
                p.setInfo(new Location(x2*cx - sx*y2, x2*sx + cx*y2));
                p = p.succ();
            }

            // In the same frame the child centre lies on the x axis at centerX + radius. After
            // rotation centerX and centerY hold the child's offset from this node.
            double x2 = cd.centerX + cd.radius;
            double y2 = 0.0;

            cd.centerX = x2*cx ; cd.centerY = x2*sx;
            nc.next();
        }

        // The children's contours are now in this node's frame, so they can be merged with its own
        // square.
        buildNodeContour(node);
    }

    /**
    * Places the children of the given node relative to its center,
    * rotated by the direction from its parent, and recurses into them.
    * @param node the node whose subtree is placed.
    */
    void propagatePositions(Node node)
    {
        Location c = graph.getCenter(node);

        double a = 0.0;
        // Angle pointing from the parent through this node. Offsets were built with the parent
        // side at 180 degrees, so this rotation turns that gap toward the parent. The root keeps
        // angle 0 and is not rotated.
        if (node.inDegree() > 0)
        {
            Node parent = node.predecessors().node();
            Location cp = graph.getCenter(parent);
            a = Math.atan2(cp.getY() - c.getY(), cp.getX() - c.getX());
            a += Math.PI;
        }

        NodeCursor nc = node.successors();
        while (nc.ok())
        {
            Node cn = nc.node();
            NodeData cd = getNodeInfo(cn);

            // centerX and centerY are overwritten with rotated values, so positions can be
            // propagated only once per layout run.
            if (a != 0.0)
            {
                double ca = Math.cos(a);
                double sa = Math.sin(a);
                double cx = cd.centerX*ca - cd.centerY*sa;
                double cy = cd.centerX*sa + cd.centerY*ca;
                cd.centerX = cx;
                cd.centerY = cy;
            }
            // Pre-order: the child is placed before its own children read its centre.
            graph.setCenter(cn, c.getX() + cd.centerX, c.getY() + cd.centerY);
            propagatePositions(cn);
            nc.next();
        }
    }

    /**
    * Computes a node radius for the specified node.
    *
    * @param node the node
    * @return the node's radius according to its bounding box plus half of
    * the minimum distance
    */
    double getNodeRadius(Node node)
    {
        // A 30 by 40 node gets 17.5 with averaging and 25 with the half diagonal, each plus half
        // the minimum distance.
        if (averageNodeSize)
            return ((graph.getWidth(node) + graph.getHeight(node)) / 4) +
              0.5*(double)minimumDistance;
        else
        {
            double w = graph.getWidth(node);
            double h = graph.getHeight(node);
            return Math.sqrt(w*w + h*h)/2.0 + 0.5*minimumDistance;
        }
    }

    /**
     * Per-node layout state, indexed by node index and valid only during one layout call.
     */
    public static class NodeData
    {
        ChainList shape;
        //angle of the subtree on the left side of its center line, in degrees
        public double leftOffset;
        //angle of the subtree on the right side of its center line, in degrees
        public double rightOffset;
        //additional angular padding
        public double padding;
        //distance of the node from its parent
        public double radius;
        //horizontal position of the node center, first within the contour, later relative to the parent
        double centerX;
        //vertical position of the node center, first within the contour, later relative to the parent
        double centerY;

        NodeData(double radius)
        {
            this.radius = radius;
            this.shape = new ChainList();
        }

        public double getSpan()
        {
            // Total angle in degrees that a child occupies around its parent.
            return this.leftOffset + this.rightOffset + this.padding;
        }
    }

    void debugPrint(Graph g, Object msg, BooleanMap outAngle, NodeMap inAngle)
    {
        Debug.trace(msg);
        Debug.trace((Object) ("nodes: " + g.nodeCount()));
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
        {
            Node n = nc.node();
            Debug.trace((Object) (n + " inAngle: " + inAngle.get(n)));
            for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next())
            {
                Edge e = ec.edge();
                Node m = e.target();
                Debug.trace((Object) (" >edge to "+m + " outAngle: " + outAngle.get(e)));
            }
        }
    }
}
