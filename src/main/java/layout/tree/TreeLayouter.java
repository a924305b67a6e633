/*
 * Lays out a rooted tree top-down. It first rejects graphs that are not trees, then sorts each
 * node's edges and builds left and right contours for every subtree, bottom-up, to find each
 * child's horizontal offset from its parent. It puts the source at x 0, places children
 * recursively by those offsets, and then gives each depth level a y band. The graph, tree and
 * nodeContours fields are set anew by each doLayout call and read by all the private helpers, so
 * those helpers only work inside that call. Style and alignment settings then add port offsets or
 * bends, and the edges from CycleChecks.treeEdges are normalized and removed.
 */
package layout.tree;

import java.util.Comparator;

import app.graph.CycleChecks;
import y.base.ChainList;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ElementCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.NotATreeException;
import y.geom.Location;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.NodeLayout;
import layout.sequence.PointUtil;

/**
 * Top down layout style for trees.
 */
class TreeLayouter extends LayoutStage {
    private static final boolean DEBUG = false;

    /**
     * Supplies the source node and the depth of the tree being laid out; doLayout replaces it on
     * every call.
     */
    private SourceFinder tree;
    private LayoutGraph graph;
    /**
     * Smallest horizontal gap between neighbouring subtrees; computeSubtreeContours adds it when
     * fitting one subtree beside another.
     */
    private double subtreeSeparation = 20d;
    /**
     * Vertical gap between the bands of neighbouring depth levels; it also sets the height of the
     * ALIGN_ROOT bends.
     */
    private double levelSeparation = 40d;
    /**
     * Sorts each node's edges before layout, which fixes the left-to-right order of the children;
     * null keeps the current order.
     */
    private Comparator comparator = new EdgeWeightComparator();
    /**
     * Holds one SubtreeContour per node during doLayout and is disposed at the end of that call.
     */
    private NodeMap nodeContours;
    private int alignment = ALIGN_DEFAULT;
    private int style = STYLE_DEFAULT;

    /**
     * Styles are compared with ==, so a combined value such as 0x03 matches neither the edge-bend
     * branch nor the center-children branch.
     */
    public static final int STYLE_DEFAULT = 0x00;
    public static final int STYLE_EDGE_BENDS = 0x01;
    public static final int STYLE_CENTER_CHILDREN = 0x02;
    
    public static final int ALIGN_DEFAULT = 0x00;
    public static final int ALIGN_ROOT = 0x01;

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setSubtreeSeparation(double subtreeSeparation) {
        this.subtreeSeparation = subtreeSeparation;
    }

    public double getSubtreeSeparation() {
        return subtreeSeparation;
    }

    public void setLevelSeparation(double levelSeparation) {
        this.levelSeparation = levelSeparation;
    }

    public double getLevelSeparation() {
        return levelSeparation;
    }

    public boolean isTree(LayoutGraph lp) {
        return CycleChecks.isTree(lp);
    }

    public void doLayout(LayoutGraph lp) {
        if (!isTree(lp)) {
            throw new NotATreeException("Graph is not a tree");
        }

        // Taken before any layout step. Its edges are normalized and removed from lp at the end,
        // even when the graph is empty.
        EdgeList tl = CycleChecks.treeEdges(lp);
        this.graph = lp;

        this.tree = new SourceFinder(lp);

        PointUtil.prepare(lp);

        this.nodeContours = lp.createNodeMap();

        // The order matters here: sorting fixes successor order, contours must exist before
        // placeRoot reads their offsets, and y is assigned last over the final levels.
        if (!lp.isEmpty()) {
            sortChildren();
            computeSubtreeContours(tree.getSource());
            placeRoot(this.tree);
            assignCoordinates(tree);
        }

        while (!tl.isEmpty()) {
            Edge el = tl.pop();

            PointUtil.normalize(lp.getEdgeLayout(el));

            lp.removeEdge(el);
        }

        lp.disposeNodeMap(this.nodeContours);
    }

    /**
     * Optionally brings the child node in sorted order
     */
    private void sortChildren() {
        // sortEdges on every node reorders the successors that the contour and placement passes
        // later walk.
        if (this.comparator != null) {
            for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
                nc.current().sortEdges(comparator);
            }
        }
    }

    /**
     * Raises heights[level] to the root's height and recurses at level + 1, so the array needs an
     * entry for every depth reached.
     */
    private void computeLevelHeights(double[] heights, int level, Node root) {
        heights[level] = Math.max(heights[level], graph.getHeight(root));

        for (NodeCursor nc = root.successors(); nc.valid(); nc.next()) {
            computeLevelHeights(heights, level + 1, nc.current());
        }
    }

    private void assignCoordinates(SourceFinder tf) {
        // Each level's list holds the nodes at that depth from the source. The outer array length
        // comes from tf.getDepth().
        ChainList[] levels = computeLevels(tf);
        double[] heights = new double[levels.length];

        // calculate maximum height for each level
        for (int i = 0; i < levels.length; i++) {
            ChainList level = levels[i];

            double maxHeight = 0d;

            for (ElementCursor ec = level.cursor(); ec.valid(); ec.next()) {
                Node node = (Node) ec.current();
                maxHeight = Math.max(maxHeight, this.graph.getHeight(node));
            }

            heights[i] = maxHeight;
        }

        // y becomes the bottom of each level's band. For a separation of 40 and heights 30 and 20,
        // the bands end at 30 and 90, and the nodes get 15 and 80.
        double y = -this.levelSeparation;

        for (int i = 0; i < levels.length; i++) {
            y += this.levelSeparation + heights[i];

            ChainList level = levels[i];

            // center the nodes of this level vertically
            for (ElementCursor ec = level.cursor(); ec.valid(); ec.next()) {
                Node node = (Node) ec.current();
                this.graph.setLocation(node, this.graph.getX(node),
                    y - (heights[i] / 2d));
            }
        }
        
        // Offsets of half the node height move the ports to the bottom of the source and the top
        // of the target, assuming they are measured from the center.
        if(style == STYLE_EDGE_BENDS) {
	        for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
	            Edge edge = ec.current();
	
	            NodeLayout ll = graph.getNodeLayout(edge.source());
	            this.graph.setSourcePortOffset(edge,
	                new Location(0, ll.getHeight() / 2d));
	
	            ll = graph.getNodeLayout(edge.target());
	            this.graph.setTargetPortOffset(edge,
	                new Location(0, -ll.getHeight() / 2d));
	        }        	
        } else
        if(style == STYLE_CENTER_CHILDREN) {
        	// arrange all out edges equidistantly over the node
	        for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
	            Node n = nc.current();
	            // Skipping out-degree 0 avoids dividing by zero.
	            if(n.outDegree() <= 0) continue;
	            
	            // The step uses the out-degree only. A width of 90 with out-degree 3
	            // gives step 30 and source x offsets -30, 0 and 30.
	            double step = graph.getWidth(n) / n.outDegree();
	            double x = -graph.getWidth(n) / 2 + step / 2;
	            
	            for(Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
	                graph.setSourcePortOffset(e,
	                		new Location(x, graph.getHeight(n)/2));
	                graph.setTargetPortOffset(e, 
	                		new Location(0, -graph.getHeight(e.target()) / 2d));
	                x += step;
	            }
	        }
        }
        
        // h tracks the bottom of level i's band and yy the top of level i+1's band, the same bands
        // as the y pass above. For heights[0] 30 and a separation of 40, yy is 70 and the bends
        // sit at 54.
        if(alignment == ALIGN_ROOT) {
        	double yy = 0;
        	double h = heights[0];
        	for(int i = 0; i < levels.length-1; i++) {
        		ChainList level = levels[i];
                yy = h + levelSeparation;

                // bend the edges of nodes with several edges below the level
                for (ElementCursor ec = level.cursor(); ec.valid(); ec.next()) {
                    Node node = (Node) ec.current();
                    // degree counts in-edges as well as out-edges, so the root with one child and
                    // every leaf are skipped. Any other node with a child has degree 2 or more and
                    // is bent.
                    if(node.degree() <= 1) continue;
                    
                    // outEdges() covers the edges to the next level. Each gets two bends at the same y, below
                    // its source and above its target, appended to any existing bends.
                    for (EdgeCursor ec2 = node.outEdges(); ec2.valid(); ec2.next()) {                    
                    	ChainList bends = graph.getBends(ec2.current());
                    	bends.add(new Location(graph.sourcePoint(ec2.current()).getX(),
                        	yy - (levelSeparation / 2.5)));
                    	bends.add(new Location(graph.targetPoint(ec2.current()).getX(),
                            	yy - (levelSeparation / 2.5)));
                    	graph.setBends(ec2.current(), bends);
                    }
                }
                
                h = yy + heights[i+1];
        	}
        }
    }

    private ChainList[] computeLevels(SourceFinder tf) {
        // The array must have room for every depth reached from the source, since fillLevels
        // indexes it by depth without a bound check.
        ChainList[] levels = new ChainList[tf.getDepth()];

        for (int i = 0; i < levels.length; i++) {
        	levels[i] = new ChainList();
        }

        Node source = tf.getSource();

        fillLevels(source, 0, levels);

        return levels;
    }

    private void fillLevels(Node actNode, int level, ChainList[] levels) {
        // addFirst leaves each level's list in reverse visiting order. The y pass gives all nodes
        // of a level the same y, so this order does not change the result.
        levels[level].addFirst(actNode);

        for (NodeCursor nc = actNode.successors(); nc.valid(); nc.next()) {
            fillLevels(nc.current(), level + 1, levels);
        }
    }

    private void placeRoot(SourceFinder tf) {
        // simply position to the left
        Node source = tf.getSource();
        // The source's x is fixed at 0, and every other x follows from it through the contour
        // offsets.
        graph.setLocation(source, 0, graph.getY(source));
        placeChildren(source);
    }

    private void placeChildren(Node root) {
        for (NodeCursor nc = root.successors(); nc.valid(); nc.next()) {
            Node child = nc.current();

            SubtreeContour contour = (SubtreeContour) this.nodeContours.get(child);

            // A child's x is its parent's x plus the offset from computeSubtreeContours, so every
            // non-source node must already have a contour in nodeContours.
            graph.setLocation(child, graph.getX(root) + contour.offset,
                graph.getY(child));

            placeChildren(child);
        }
    }

    /**
     * Traverse tree
     */
    private void computeSubtreeContours(Node root) {
        // a leaf gets the contour of its own width
        if (tree.isLeaf(root)) {
            // A leaf contour has one segment per side, with half the node width and offset 0.
            this.nodeContours.set(root, new SubtreeContour(root));
            return; // <-- leaf
        }

        // calculate subtrees
        NodeCursor nc = root.successors();
        // No validity check is made here, because a node that is not a leaf is taken to have at
        // least one successor.
        Node first = nc.current();
        Node last;

        nc.next();

        computeSubtreeContours(first);

        SubtreeContour firstContour = (SubtreeContour) this.nodeContours.get(first);
        // The summary shares the first child's lists rather than copying them, so segments
        // appended to the summary also appear in that child's contour.
        SubtreeContour summary = new SubtreeContour(firstContour.leftContour,
                firstContour.rightContour, 0d);

        // combine the others
        if (!nc.valid()) {
            // we have only one successor
            summary.leftContour.addLast(new ContourSegment(
                    graph.getWidth(root) / 2d, 0));
            summary.rightContour.addLast(new ContourSegment(
                    graph.getWidth(root) / 2d, 0));
            this.nodeContours.set(root, summary);

            return; // <-- special case degree == 1
        }

        // more than one child
        SubtreeContour lastContour = firstContour;

        while (nc.valid()) {
            last = nc.current();
            nc.next();

            computeSubtreeContours(last);

            // fit the contours to the summary
            lastContour = (SubtreeContour) this.nodeContours.get(last);
            // Starts large so the first segment pair always sets the minimum.
            double minDistance = Integer.MAX_VALUE;

            // calculate the maximum difference and
            // move second tree
            ElementCursor ec1 = summary.rightContour.cursor();
            ElementCursor ec2 = lastContour.leftContour.cursor();

            double x1 = 0;
            double x2 = 0;

            // Walks the summary's right side and the new subtree's left side in step. Running
            // offset sums give x1 and x2, and the smallest gap between segment edges is kept.
            while (ec1.valid() && ec2.valid()) {
                ContourSegment cs1 = (ContourSegment) ec1.current();

                ec1.next();

                ContourSegment cs2 = (ContourSegment) ec2.current();

                ec2.next();

                x1 += cs1.offset;
                x2 += cs2.offset;

                minDistance = Math.min(minDistance,
                        (x2 - x1) - (cs1.halfWidth) - (cs2.halfWidth));
            }

            // Two leaves of width 20 and 30 give a gap of 0 - 10 - 15 = -25. The offset is then 20
            // + 25 = 45, which leaves exactly 20 between their edges.
            lastContour.offset = this.subtreeSeparation - minDistance;
            x2 += lastContour.offset;

            // add a new segment only if there is
            // something left unfilled
            ((ContourSegment) lastContour.rightContour.last()).offset = lastContour.offset;

            // If the summary side is longer, its leftover segments are prepended to the new
            // subtree's right contour. The first one carries the shift actX, and the rest keep
            // their relative offsets.
            if (ec1.valid() && !ec2.valid()) {
                double actX = x1 - totalWidth(lastContour.rightContour);

                while (ec1.valid()) {
                    // relative coordinates, should be zero for 2nd seg
                    ContourSegment cs = (ContourSegment) ec1.current();
                    ec1.next();
                    lastContour.rightContour.addFirst(new ContourSegment(
                            cs.halfWidth, cs.offset + actX));
                    actX = 0;
                }
            }

            // If the new subtree's left side is longer, its leftover segments are prepended to the
            // summary's left contour in the same way.
            if (!ec1.valid() && ec2.valid()) {
                // add the rest to the summary contour
                double actX = x2 - totalWidth(summary.leftContour);

                while (ec2.valid()) {
                    // relative coordinates, should be zero for 2nd seg
                    ContourSegment cs = (ContourSegment) ec2.current();
                    ec2.next();
                    summary.leftContour.addFirst(new ContourSegment(
                            cs.halfWidth, cs.offset + actX));
                    actX = 0;
                }
            }

            // for the next step we want to use the rightContour
            // of the right subtree
            summary.rightContour = lastContour.rightContour;
        }

        // insert this node into the summary
        this.nodeContours.set(root, summary);
        
        // Shifts all children left by half of the last child's offset. In the two-leaf example
        // they move from 0 and 45 to -22.5 and 22.5, which centers them under the parent.
        double leftSpanShift = -lastContour.offset / 2d;

        // move all contours left
        for (NodeCursor nc2 = root.successors(); nc2.valid(); nc2.next()) {
            Node child = nc2.current();

            SubtreeContour leftContour = (SubtreeContour) this.nodeContours.get(child);
            leftContour.offset += leftSpanShift;
            ((ContourSegment) leftContour.rightContour.last()).offset += leftSpanShift;
            ((ContourSegment) leftContour.leftContour.last()).offset += leftSpanShift;
        }

        // The parent's own segments go last, with offset 0, so its half width sits on top of the
        // combined children's contours.
        summary.leftContour.addLast(new ContourSegment(
                graph.getWidth(root) / 2d, 0d));
        summary.rightContour.addLast(new ContourSegment(
                graph.getWidth(root) / 2d, 0d));
    }

    /**
     * Adds up only the offsets, not the half widths, giving the x of the list's end relative to
     * its start.
     */
    private double totalWidth(ChainList ls) {
        double width = 0;

        for (ElementCursor ec = ls.cursor(); ec.valid(); ec.next()) {
            width += ((ContourSegment) ec.current()).offset;
        }

        return width;
    }

    /**
     * Holds a subtree's left and right outline as lists of ContourSegment, plus offset, the x of
     * the subtree's root relative to its parent's x, which placeChildren reads.
     */
    class SubtreeContour {
        ChainList rightContour;
        ChainList leftContour;
        double offset;

        SubtreeContour() {
            this(new ChainList(), new ChainList(), 0d);
        }

        SubtreeContour(Node root) {
            this();

            // create leaf contour
            ContourSegment cs = new ContourSegment(graph.getWidth(root) / 2d,
                    0);

            this.leftContour.addLast(cs);

            cs = new ContourSegment(graph.getWidth(root) / 2d, 0d);
            this.rightContour.addLast(cs);
        }

        SubtreeContour(ChainList leftContour, ChainList rightContour,
            double offset) {
            this.leftContour = leftContour;
            this.rightContour = rightContour;
            this.offset = offset;
        }

        public String toString() {
            return "offset=" + offset;
        }
    }

    /**
     * One outline step: halfWidth is half a node width, and offset is the x shift from the
     * previous segment in the list, summed as a running x when contours are compared.
     */
    static class ContourSegment {
        double halfWidth;
        double offset;

        ContourSegment(double halfWidth, double offset) {
            this.halfWidth = halfWidth;
            this.offset = offset;
        }

        public String toString() {
            return "{offset:" + this.offset + " hw:" + halfWidth + "}";
        }
    }
}
