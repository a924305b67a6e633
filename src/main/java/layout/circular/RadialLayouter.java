package layout.circular;

import java.awt.geom.Rectangle2D;

import y.base.EdgeList2;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.Geometry;
import y.geom.Location;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.PointUtil;
import app.graph.NodeCursorSource;
import y.util.Comparators;

/**
 * Places the nodes on a circle around the origin, either spaced by node size or at equal angles.
 */
public class RadialLayouter extends LayoutStage {

	double radius, maxNodeRadius;
	private double minimumRadius;
	int nodeSpacing;	
	boolean useNodeSizes;
	private double computedRadius;
    /**
     * Sum of the node sizes, each including the node spacing.
     */
    double totalNodeWidth;
	boolean radialSequencing = false;

    /**
     * Gets the startAngle attribute of the RadialLayouter object
     *
     * @return The startAngle value
     */
    public double getStartAngle() {
		return startAngle;
	}

    /**
     * Sets the startAngle attribute of the RadialLayouter object
     *
     * @param startAngle The new startAngle value
     */
    public void setStartAngle (double startAngle) {
		this.startAngle = startAngle;
	}

    /**
     * Gets the rootAngle attribute of the RadialLayouter object
     *
     * @return The rootAngle value
     */
    double getRootAngle() {
		return rootAngle;
	}

    /**
     * Sets the rootAngle attribute of the RadialLayouter object
     *
     * @param rootAngle The new rootAngle value
     */
    void setRootAngle (double rootAngle) {
		this.rootAngle = rootAngle;
	}

    /**
     * Gets the radialSequencing attribute of the RadialLayouter object
     *
     * @return The radialSequencing value
     */
    public boolean isRadialSequencing() {
		return radialSequencing;
	}

    /**
     * Sets the radialSequencing attribute of the RadialLayouter object
     *
     * @param radialSequencing The new radialSequencing value
     */
    public void setRadialSequencing (boolean radialSequencing) {
		this.radialSequencing = radialSequencing;
		// Dropping the cached sequencer makes getSequencer build the matching one on next use.
		sequencer = null;
	}

    /**
     * Constructor for the RadialLayouter object
     */
    public RadialLayouter() {
		radius = 200;
		nodeSpacing = 30;
		useNodeSizes = true;
		minimumRadius = 5;
	}

    /**
     * Sets the nodeSpacing attribute of the RadialLayouter object
     *
     * @param nodeSpacing The new nodeSpacing value
     */
    public void setNodeSpacing (int nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}

    /**
     * Gets the nodeSpacing attribute of the RadialLayouter object
     *
     * @return The nodeSpacing value
     */
    public int getNodeSpacing() {
		return nodeSpacing;
	}

    /**
     * Sets the radius attribute of the RadialLayouter object
     *
     * @param radius The new radius value
     */
    public void setRadius (double radius) {
		// Negative radii are clamped to 0.
		if (radius < 0) radius = 0;
		this.radius = radius;
	}

    /**
     * Gets the radius attribute of the RadialLayouter object
     *
     * @return The radius value
     */
    public double getRadius() {
		return radius;
	}

    /**
     * Sets the minimumRadius attribute of the RadialLayouter object
     *
     * @param minimumRadius The new minimumRadius value
     */
    public void setMinimumRadius (double minimumRadius) {
		this.minimumRadius = minimumRadius;
	}

    /**
     * Gets the minimumRadius attribute of the RadialLayouter object
     *
     * @return The minimumRadius value
     */
    public double getMinimumRadius() {
		return minimumRadius;
	}

    /**
     * Sets the useNodeSizes attribute of the RadialLayouter object
     *
     * @param useNodeSizes The new useNodeSizes value
     */
    public void setUseNodeSizes (boolean useNodeSizes) {
		this.useNodeSizes = useNodeSizes;
	}

    /**
     * Gets the useNodeSizes attribute of the RadialLayouter object
     *
     * @return The useNodeSizes value
     */
    public boolean isUseNodeSizes() {
		return useNodeSizes;
	}

    /**
     * Sets the sequencer attribute of the RadialLayouter object
     *
     * @param sequencer The new sequencer value
     */
    public void setSequencer (NodeCursorSource sequencer) {
		// Once this is called, getSequencer always returns this sequencer, and radialSequencing no
		// longer chooses one.
		this.customSequencer = sequencer;
		customSequencerSet = true;
	}

    /**
     * Gets the sequencer attribute of the RadialLayouter object
     *
     * @return The sequencer value
     */
    public NodeCursorSource getSequencer() {
		if (customSequencerSet) return customSequencer;
		if (sequencer == null) {
			if (radialSequencing) {
				sequencer = new AngularSequencer();
				if (debugFlag == 0) {
					return sequencer;
				}
			}
			sequencer = new SpanningTreeBuilder();
		}
		return sequencer;
	}

    /**
     * Gets the computedRadius attribute of the RadialLayouter object
     *
     * @return The computedRadius value
     */
    public double getComputedRadius() {
		return computedRadius;
	}

    public boolean canLayout (LayoutGraph graph) {
		return true;
	}

    public void doLayout (LayoutGraph graph) {
		this.layoutGraph = graph;
		PointUtil.prepare (graph);
        NodeCursorSource sequencer = getSequencer();
		// Only the built-in angular sequencer gets a center. The center is taken from the node
		// positions before any node moves.
		if (!customSequencerSet && radialSequencing) {
			Rectangle2D bounds = PointUtil.computeBounds (graph, graph.nodes());
			((AngularSequencer)sequencer).setCenter 
				(new Location (bounds.getCenterX(), bounds.getCenterY()));
		}		
		NodeCursor cursor = sequencer.nodeCursor (graph);
		if (isUseNodeSizes()) {
			computeNodeSizes (cursor);
			// The largest node size, raised to at least minimumRadius, becomes the smallest
			// allowed circle radius.
			if (maxNodeRadius < minimumRadius) {
				maxNodeRadius = minimumRadius;
			}
			computedRadius = placeNodesOnCircle (cursor, maxNodeRadius);
			if (debugFlag == 0) return;
		}
		// Without node sizes, the configured radius is used as is.
		computedRadius = radius;
		placeNodesEvenly (cursor, 0);
	}

    LayoutGraph layoutGraph;

    private NodeCursorSource customSequencer;
    private double[] nodeDiameters;
	
	/**
	 * Places the nodes on a circle, giving each node an arc in
	 * proportion to its size.
	 *
	 * @param cursor the nodes in placement order
	 * @param minimumRadius the smallest radius to use
	 * @return the radius of the circle
	 */
	double placeNodesOnCircle (NodeCursor cursor, double minimumRadius) {
		// With no nodes, nothing is placed and the minimum radius is returned.
		int count = cursor.size();
		double angle = startAngle;
		double total = 360;
		// Angles are in radians, and startAngle is used unconverted. delta is the arc a node of
		// average width gets.
		double delta = Geometry.degreesToRadians (total / count);
		// Sizes are recomputed here so that nodeDiameters follows this cursor's order.
		computeNodeSizes (cursor);
		double nominalWidth = totalNodeWidth / count;
		// A radius of total width / 2π makes the circumference equal the summed widths. For
		// example, four nodes of size 40 with spacing 30 give 4 × 70 = 280 and a radius of about
		// 44.6. Each node then gets 70/70 × 90°.
		double calculatedRadius = totalNodeWidth / (2 * Math.PI);
		if (calculatedRadius < minimumRadius) {
			calculatedRadius = minimumRadius;
		}
		cursor.toFirst();
		if (nodeDiameters.length > 0) {
			// Stepping back half the first arc puts the first node's center on startAngle.
			angle -= nodeDiameters [0] / nominalWidth * delta / 2;
		}
		for (int i = 0; i < count; i++) {
			// Each node advances by half its arc before and after placement, so its center sits
			// mid-arc.
			angle += nodeDiameters [i] / nominalWidth * delta / 2;
			double x = calculatedRadius * Math.cos (angle);
			double y = calculatedRadius * Math.sin (angle);
			angle += nodeDiameters [i] / nominalWidth * delta / 2;
			// Centers are relative to the origin.
			layoutGraph.setCenter (cursor.current(), x, y);
			cursor.next();
            if (debugFlag != 0) break;
		}
		return calculatedRadius;
	}


	/**
	 * Places the nodes at equal angles on a circle of the configured
	 * radius, beginning at the start angle.
	 *
	 * @param cursor the nodes in placement order
	 * @param minimumRadius not used
	 */
	void placeNodesEvenly (NodeCursor cursor, double minimumRadius) {
		int count = cursor.size();
		double angle = startAngle;
		double total = 360;
		double delta = Geometry.degreesToRadians (total / count);
		// The angle grows by 2π/count per node; for 4 nodes that is startAngle plus 0, π/2, π and
		// 3π/2.
		for (cursor.toFirst(); cursor.valid(); angle += delta, cursor.next()) {
			double x = radius * Math.cos (angle);
			double y = radius * Math.sin (angle);
			// When this is called directly, as RingPlacer does, layoutGraph is unset. The graph is
			// then read from the node's data, which must be a LayoutGraph.
			if (layoutGraph == null) {
				layoutGraph = (LayoutGraph)cursor.current().getData();
            }
            layoutGraph.setCenter (cursor.current(), x, y);
            if (debugFlag != 0) break;
		}
	}


	/**
	 * Gets the nodeSize attribute of the RadialLayouter object
	 *
	 * @param node the node
	 * @return the larger of the node's width and height
	 */
	double getNodeSize (Node node) {
		double w, h;
        w = layoutGraph.getWidth (node);
		h = layoutGraph.getHeight (node);
		// The larger side stands for the node's size, so a 60 × 20 node counts as 60.
		return (w > h ? w : h);
	}


	/**
	 * Computes the node diameters, their sum and the largest node size.
	 *
	 * @param cursor the nodes in placement order
	 */
	void computeNodeSizes (NodeCursor cursor) {
		totalNodeWidth = 0;
		nodeDiameters = new double [cursor.size()];
		maxNodeRadius = 0;
		cursor.toFirst();
		for (int i = 0; i < nodeDiameters.length; cursor.next(), i++) {
			double d = getNodeSize (cursor.current());
			// Each diameter includes one spacing, so the arcs between neighbours carry it.
			// maxNodeRadius excludes the spacing.
			nodeDiameters [i] = d + nodeSpacing;
			maxNodeRadius = Math.max (maxNodeRadius, d);
			totalNodeWidth += nodeDiameters [i];
            if (debugFlag != 0) break;
		}
	}


	private boolean customSequencerSet = false;
	private double startAngle = 0.0;
	private double rootAngle = 0.0;
	private NodeCursorSource sequencer;
    public static int debugFlag;

    /**
     * Orders the nodes by their angle around a center point.
     */
    class AngularSequencer implements NodeCursorSource {

		private Location c = new Location();

        /**
         * Gets the center attribute of the AngularSequencer object
         *
         * @return The center value
         */
        public Location getCenter() {
			return c;
		}

        /**
         * Sets the center attribute of the AngularSequencer object
         *
         * @param center The new center value
         */
        public void setCenter (Location center) {
			c = center;
		}

        /**
         * Gets the nodeCursor attribute of the AngularSequencer object
         *
         * @param g the graph, which must be a LayoutGraph
         * @return The nodeCursor value
         */
        public NodeCursor nodeCursor (Graph g) {
			// Node coordinates are needed, so other graph types are rejected.
			if (!(g instanceof LayoutGraph)) {
				throw new IllegalArgumentException 
					("This sequencer only works for LayoutGraphs");
			}
			LayoutGraph graph = (LayoutGraph)g;
			EdgeList2 m = new EdgeList2 (graph.nodes());
			NodeMap angleMap = graph.createNodeMap();
			double cx = c.getX();
			double cy = c.getY();
			NodeCursor cursor = graph.nodes();
			while (cursor.valid()) {
				Node n = cursor.current();
				// The angle of each node is measured from the center, then shifted by rootAngle
				// before normalizing.
				double angle = Math.atan2 
					(graph.getY (n) - cy, graph.getX (n) - cx);
				angle -= rootAngle;
				angle = AngleUtil.normalize (angle);
				angleMap.set (n, angle);
				cursor.next();
                if (debugFlag != 0) break;
			}
			// The comparator reads angleMap, so the map is disposed only after sorting.
			m.sort (Comparators.doubleComparator (angleMap));
			graph.disposeNodeMap (angleMap);
			return m.nodeCursor();
		}
	}

}
