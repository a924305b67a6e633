package graph.label.placement;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import y.util.ae;
import y.b.m;
import y.b.w;
import y.b.x;
import layout.sequence.a3;
import layout.sequence.a5;
import layout.sequence.ak;
import layout.sequence.an;
import layout.sequence.au;
import app.label.c_2;
import layout.sequence.bd;
import layout.sequence.bh;
import layout.grouping.k;
import graph.layout.ordering.a6;
import graph.layout.ordering.l;
import graph.layout.ordering.o;
import layout.sequence.l_2;
import y.layout.router.polyline.aw;
import y.layout.router.polyline.ba;
import y.c.m.a_2;
import layout.sequence.m_2;
import y.d.ab;
import y.d.h;
import y.d.i;
import y.d.j;
import y.d.y_2;
import y.d.z;
import app.graph.ac;
import app.graph.n;

/**
 * The public byte constants are plain values compared against the mode and style fields; the
 * setters store whatever they get. Several groups overlap numerically, for example MODE_FREE,
 * PLACEMENT_ORDERED and STYLE_NONE are all 2.
 */
public class PartialLayouter extends a3 {

	/**
	 * A node counts as partial when the provider stored under this key returns true from if_ for
	 * it; partitionNodes, findAnchorPoint and the edge filters all test it this way.
	 */
	public static final Object partialNodesKey = "y.layout.partial.PartialLayouter.PARTIAL_NODES_DPKEY";

	/**
	 * Only flagged edges whose two end nodes are both unflagged are collected by
	 * collectPartialEdges; flagged edges touching a partial node end up among the inter-component
	 * edges instead.
	 */
	public static final Object partialEdgesKey = "y.layout.partial.PartialLayouter.PARTIAL_EDGES_DPKEY";

	/**
	 * The same string is written as a literal in selectEdgeStyle, routeEdgesWithStyle and
	 * routeEdgeList, so changing it here alone does not change which key the routers read.
	 */
	public static final String routeEdgeKeyName = "y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY";

	/**
	 * STYLE values are compared against layoutMode in selectEdgeStyle and routeEdgeList. The
	 * constructor calls setLayoutMode(MODE_FIXED), which equals STYLE_ORTHOGONAL, so a fresh
	 * instance routes with PartialRouteStyle.
	 */
	public static final byte STYLE_POLYLINE = 0;

	public static final byte STYLE_ORTHOGONAL = 1;

	public static final byte STYLE_NONE = 2;

	public static final byte STYLE_STRAIGHT = 3;

	public static final byte STYLE_SPLINE = 4;

	/**
	 * Read only by the last branch of buildComponents: nodes with the same enclosing node and an
	 * equal value from this provider are joined into one component; a missing provider makes every
	 * value null, so only the enclosing node decides.
	 */
	public static final Object componentAssignmentKey = "y.layout.PartialLayouter.COMPONENT_ASSIGNMENT_DPKEY";

	/**
	 * MODE values select the branch of buildComponents through placementMode; MODE_COMPACT also
	 * enables the node-avoidance helper in initRouteHelper when a route style is set.
	 */
	public static final byte MODE_COMPACT = 0;

	public static final byte MODE_FIXED = 1;

	public static final byte MODE_FREE = 2;

	public static final byte MODE_SYMMETRIC = 3;

	/**
	 * PLACEMENT values are compared against componentMode in placeComponents; any other
	 * componentMode leaves the components where applyComponentOffsets put them.
	 */
	public static final byte PLACEMENT_ORDERED = 2;

	public static final byte PLACEMENT_SPREAD = 3;

	/**
	 * ARRANGE values are compared against routeStyle; ARRANGE_GRID asks a5.do_ to pick a style
	 * from the existing drawing, and ARRANGE_AUTO means no explicit style, which leaves
	 * hasRouteStyle false.
	 */
	public static final byte ARRANGE_NONE = 0;

	public static final byte ARRANGE_ROW = 2;

	public static final byte ARRANGE_COLUMN = 1;

	public static final byte ARRANGE_RADIAL = 3;

	public static final byte ARRANGE_GRID = 5;

	public static final byte ARRANGE_AUTO = -1;
	/**
	 * Tolerance used by hasUniformRoutes when deciding whether a segment is axis parallel or
	 * diagonal.
	 */
	private static final double EPSILON = 0.001;
	/**
	 * Share of considered edges that must be uniform in hasUniformRoutes: with 10 edges, more than
	 * 5 uniform ones are needed.
	 */
	private static final double HALF = 0.5;
	/**
	 * Optional; while null, a reports true and if_ does nothing for graphs without partial
	 * markers, and applyComponentOffsets skips its whole pass.
	 */
	private an coreLayouter;
	/**
	 * Filled by partitionNodes: every node of the graph lands in exactly one of partialNodes and
	 * remainingNodes.
	 */
	private y.d.x partialNodes;
	private y.d.x remainingNodes;
	/**
	 * Edges incident to a partial node whose two ends carry different componentIds labels; their
	 * end points are reset in prepareGraph and they are routed last in layoutPartial.
	 */
	private y.d.a interComponentEdges;
	private y.d.a partialEdges;
	/**
	 * After assignComponentOrder this array holds the components in placement order; every entry
	 * is a non-empty node list whose first node stands for the whole component.
	 */
	private y.d.x[] components;
	/**
	 * Per moved enclosing node: the size it needs (nodeSizes) and the union of the boxes it must
	 * cover (nodeBounds); both are recreated in placeAllComponents before each arrangement.
	 */
	private i nodeSizes;
	private i nodeBounds;
	private boolean useFixedLayout;
	/**
	 * Enclosing nodes that are not moved, in graph order; buildConstraintGraph fills it and
	 * computeLabelConstraints uses it as the list of obstacles.
	 */
	private y.d.x orderedNodes;
	/**
	 * Set when a partial run starts; placeComponentGroup subtracts the elapsed time from timeLimit
	 * to give compaction its remaining budget.
	 */
	private long startTime;
	private byte layoutMode;
	private byte placementMode;
	private byte componentMode;
	private byte routeStyle = ARRANGE_AUTO;
	/**
	 * Label kept by every node outside all components; nodes inside component i get
	 * COMPONENT_LABEL followed by i, for example "component2".
	 */
	static final String REMAIN_LABEL = "remain";

	static final String COMPONENT_LABEL = "component";

	/**
	 * Node to label map; comparisons between labels use != on the strings, which works because all
	 * nodes of one component share the same String instance from componentNames.
	 */
	private i componentIds;

	/**
	 * Label to node list: unflagged neighbours of the component's nodes, extended in
	 * assignComponentOrder by nodes of components placed before it.
	 */
	private Map componentNodes;

	/**
	 * Label to edge list holding the edges behind the entries of componentNodes, added in the same
	 * places, so both stay the same length.
	 */
	private Map componentEdgeSets;

	/**
	 * Enclosing node to list of the components whose first node it encloses.
	 */
	private i nodeComponent;

	private Map nodeComponentLists;

	/**
	 * Component to the SortedSet of placement candidates built in computeComponentPosition and
	 * handed on to compactionSettings.
	 */
	private Map sortedPlacements;

	/**
	 * Component to the edges whose other end has a different label; measureComponentCost sums over
	 * them.
	 */
	private Map componentSourceEdges;

	/**
	 * Component to the edges lying inside it, each stored once from its source node; flipComponent
	 * mirrors their bends and end points with the nodes.
	 */
	private Map componentTargetEdges;

	/**
	 * Enclosing nodes that are themselves partial; such a node is resized around its content
	 * rather than kept fixed.
	 */
	private i movedNodes;

	private k partialGraph;

	private y_2 anchorNode;

	private y.c.i.a compactionSettings;

	private boolean hasRouteStyle;

	private boolean avoidOverlap;

	private double routeSpacing;

	private int nodeSpacing;

	private an edgeLayoutStyle;

	/**
	 * Set by setEdgeLayoutStyle and cleared by setLayoutMode; while true, configureSettings leaves
	 * the router untouched and routeEdgeList calls refreshEdgeRoutes for every mode.
	 */
	private boolean edgeStyleChanged;

	/**
	 * Last position computed by computeComponentPosition, seeded from the first unflagged node in
	 * partitionNodes; it is the target for components without neighbours or placed nodes nearby.
	 */
	private m lastAnchor;

	private boolean compactNodes;

	private boolean incremental;

	/**
	 * Integer.MAX_VALUE means no limit; any other value is a total budget in milliseconds measured
	 * from startTime.
	 */
	private long timeLimit = 2147483647L;

	private boolean preserveLayout = true;

	private boolean skipRouting;

	private y.c.i.d nodeAvoidance;
	/**
	 * Returned by computeNodeInsets when no inset is stored, so callers can add its fields without
	 * null checks.
	 */
	private static final x EMPTY_INSETS = new x(0.0, 0.0, 0.0, 0.0);

	static final double DISTANCE_LIMIT = 500.0;

	public static int abortFlag;

	/**
	 * Defaults: compact placement, componentMode 2 (PLACEMENT_ORDERED), no explicit route style
	 * and node spacing 15. setLayoutMode runs last so the default router is built for MODE_FIXED.
	 */
	public PartialLayouter() {
		this.movedNodes = ae.do_();
		this.coreLayouter = null;
		this.componentMode = 2;
		this.placementMode = MODE_COMPACT;
		this.routeStyle = ARRANGE_AUTO;
		this.nodeSpacing = 15;
		// Route spacing always stays 5 above node spacing, here 15 + 5 = 20.
		this.routeSpacing = this.nodeSpacing + 5;
		this.compactionSettings = new y.c.i.a();
		this.hasRouteStyle = false;
		this.incremental = false;
		this.compactNodes = false;

		this.setLayoutMode(MODE_FIXED);
	}

	/**
	 * Runs the default constructor first so all defaults are in place before the core layouter is
	 * stored.
	 */
	public PartialLayouter(an layouter) {
		this();

		this.coreLayouter = layouter;
	}

	public void setCoreLayouter(an layouter) {
		this.coreLayouter = layouter;
	}

	public an getCoreLayouter() {
		return this.coreLayouter;
	}

	public long getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
	}

	public boolean getSkipRouting() {
		return skipRouting;
	}

	public void setSkipRouting(boolean skipRouting) {
		this.skipRouting = skipRouting;
	}

	public boolean getPreserveLayout() {
		return this.preserveLayout;
	}

	public void setPreserveLayout(boolean preserveLayout) {
		this.preserveLayout = preserveLayout;
	}

	public boolean getUseFixedLayout() {
		return this.useFixedLayout;
	}

	public void setUseFixedLayout(boolean useFixedLayout) {
		this.useFixedLayout = useFixedLayout;
	}

	public byte getComponentMode() {
		return this.componentMode;
	}

	public void setComponentMode(byte mode) {
		this.componentMode = mode;
	}

	public int getNodeSpacing() {
		return this.nodeSpacing;
	}

	/**
	 * Keeps the 5-unit margin for routes: a spacing of 10 gives a route spacing of 15.
	 */
	public void setNodeSpacing(int spacing) {
		this.nodeSpacing = spacing;
		this.routeSpacing = spacing + 5;
	}

	public boolean getAvoidOverlap() {
		return this.avoidOverlap;
	}

	public void setAvoidOverlap(boolean avoid) {
		this.avoidOverlap = avoid;
	}

	/**
	 * Reports whether the graph can be handled: true without a core layouter, otherwise whatever
	 * the core layouter answers.
	 */
	public boolean a(bh graph) {
		return this.coreLayouter == null || this.coreLayouter.a(graph);
	}

	public byte getPlacementMode() {
		return placementMode;
	}

	public void setPlacementMode(byte placementMode) {
		this.placementMode = placementMode;
	}

	public boolean getCompactNodes() {
		return this.compactNodes;
	}

	public void setCompactNodes(boolean compact) {
		this.compactNodes = compact;
	}

	public an getEdgeLayoutStyle() {
		return this.edgeLayoutStyle;
	}

	/**
	 * Raising edgeStyleChanged makes later runs use this router exactly as configured by the
	 * caller; a following setLayoutMode call discards it.
	 */
	public void setEdgeLayoutStyle(an layouter) {
		this.edgeLayoutStyle = layouter;

		this.edgeStyleChanged = true;
	}

	public byte getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Clears edgeStyleChanged and rebuilds the default router from the mode, so any router set
	 * earlier through setEdgeLayoutStyle is replaced.
	 */
	public void setLayoutMode(byte mode) {
		this.layoutMode = mode;
		this.edgeStyleChanged = false;

		selectEdgeStyle(this.layoutMode);
	}

	public byte getRouteStyle() {
		return this.routeStyle;
	}

	public void setRouteStyle(byte style) {
		this.routeStyle = style;
		// Any value other than ARRANGE_AUTO counts as an explicit style, which switches candidate
		// placement in computeComponentPosition and port constraints in applyEdgeStyle on.
		this.hasRouteStyle = routeStyle != ARRANGE_AUTO;
	}

	public boolean getIncremental() {
		return this.incremental;
	}

	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	/**
	 * Entry point: a null or empty graph is ignored, graphs with a partial provider take the
	 * partial path, and all other graphs go to the core layouter when one is set.
	 */
	public void if_(bh graph) {
		if ((graph != null) && (graph.new__3() > 0)) {
			if ((graph.if__2(partialNodesKey) != null) || (graph.if__2(partialEdgesKey) != null)) {
				this.startTime = System.currentTimeMillis();

				// When a6 data is attached, each o entry and each y.c.g.a.ae entry has one value
				// pair copied across before the partial layout starts.
				a6 data = a6.a(graph);
				if (data != null) {
					y.d.g nodeData = data.for__3().a();
					while (nodeData.do_()) {
						o mx = (o) nodeData.for_();

						mx.try_(mx.for__2());
						mx.byte__2(mx.int__2());

						nodeData.if_();
					}
					nodeData = data.if__3().a();
					while (nodeData.do_()) {
						y.c.g.a.ae nx = (y.c.g.a.ae) nodeData.for_();

						nx.new__2(nx.byte__2());
						nx.if__2(nx.for_());

						nodeData.if_();
					}
				}
				// Recorded before any node moves; snapPartialNode later compares it with the
				// anchor node's new location.
				m anchorPoint = findAnchorPoint(graph);

				// For ARRANGE_GRID the route style is derived by a5.do_ from the edges that
				// neither touch a partial node nor are flagged themselves, which is what the
				// filter below accepts.
				if (getRouteStyle() == ARRANGE_GRID) {
					final y.d.k node2IsPartial = graph.if__2(partialNodesKey);
					final y.d.k edge2IsPartial = graph.if__2(partialEdgesKey);

					this.routeStyle = a5.do_(graph, new y.a.d() {
						public boolean if_(Object arg) {
							h edge = (h) arg;
							if (node2IsPartial != null && (node2IsPartial.if_(edge.j()) || node2IsPartial.if_(edge.h()))
									|| edge2IsPartial != null && edge2IsPartial.if_(edge)) {
								return false;
							}
							return true;
						}
					});
					this.hasRouteStyle = this.routeStyle != ARRANGE_AUTO;
				}

				// Without an explicit style the run falls back to STYLE_POLYLINE, but
				// hasRouteStyle stays false so the style-specific placement and port handling
				// remain off.
				if (this.routeStyle == ARRANGE_AUTO) {
					this.routeStyle = STYLE_POLYLINE;
					this.hasRouteStyle = false;
				}
				// the partial layout runs inside the orientation transformation
				au layouter = new au(this) {
					protected void doLayoutCore(bh layoutGraph) {
						layoutPartial(layoutGraph);
					}
				};

				layouter.B(this.routeStyle);
				layouter.Q(0);
				layouter.if_(graph);

				// Applies the anchor's displacement back to all nodes, so the unflagged part keeps
				// its absolute position.
				snapPartialNode(graph, anchorPoint);
				return;
			}
			// No partial markers: a plain core layout, or nothing at all when no core layouter is
			// set.
			if (this.coreLayouter != null)
				this.coreLayouter.if_(graph);
		}
	}

	/**
	 * Maps a mode value to the default router: 0 or 4 gives a ba, 1 gives PartialRouteStyle, 2
	 * clears the router and 3 gives an a_2. Any other value keeps the previous router, so
	 * MODE_SYMMETRIC (3) picks the a_2 while an unknown value like 7 changes nothing.
	 */
	private void selectEdgeStyle(byte edgeStyleValue) {
		if ((edgeStyleValue == STYLE_SPLINE) || (edgeStyleValue == STYLE_POLYLINE)) {
			ba layouter = new ba();

			layouter.i("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
			this.edgeLayoutStyle = layouter;
			return;
		}
		if (edgeStyleValue == STYLE_ORTHOGONAL) {
			PartialRouteStyle layouter = new PartialRouteStyle();

			layouter.n("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
			this.edgeLayoutStyle = layouter;
			return;
		}
		if (edgeStyleValue == STYLE_NONE) {
			// A null router is handled by routeEdgeList: mode 2 goes to routeEdgesWithStyle, which
			// installs a temporary router of its own.
			this.edgeLayoutStyle = null;
			return;
		}
		if (edgeStyleValue == STYLE_STRAIGHT)
			this.edgeLayoutStyle = new a_2();
	}

	/**
	 * Called once per placeComponents run; preserveOrder is true only for PLACEMENT_SPREAD and
	 * then selects do_(200) instead of do_(500).
	 */
	private void configureCompaction(boolean preserveOrder) {
		this.compactionSettings.a(this.nodeSpacing);
		this.compactionSettings.try_(this.avoidOverlap);
		this.compactionSettings.byte_(true);
		this.compactionSettings.if_(this.preserveLayout);
		this.compactionSettings.a(true);
		this.compactionSettings.for__3(Integer.MAX_VALUE);

		if (preserveOrder) {
			this.compactionSettings.do_(200);
			return;
		}
		this.compactionSettings.do_(500);
	}

	/**
	 * Picks the first unflagged node in graph order; when every node is flagged it falls back to
	 * graph.h(). Returns null and leaves anchorNode null if neither exists, which makes
	 * snapPartialNode do nothing.
	 */
	private m findAnchorPoint(bh graph) {
		this.anchorNode = null;
		y.d.k partialNodeMap = graph.if__2(partialNodesKey);
		y.d.e nodes = graph.b();
		while (nodes.do_()) {
			y_2 node = nodes.c();
			if (partialNodeMap == null || !partialNodeMap.if_(node)) {
				this.anchorNode = node;
				break;
			}
			nodes.if_();
		}
		if ((this.anchorNode == null) && (graph.h() != null)) {
			this.anchorNode = graph.h();
		}
		if (this.anchorNode != null) {
			return graph.c(this.anchorNode);
		}
		return null;
	}

	/**
	 * prepareGraph must come first because every later step reads the fields it builds;
	 * partialGraph.if__3 at the end closes the run for the k created there.
	 */
	public void layoutPartial(bh graph) {
		prepareGraph(graph);

		if (!this.partialEdges.isEmpty()) {
			// The partial nodes are handed to graphCleaner only while the flagged edges are
			// routed; char_ reverts that before components are moved.
			y.a.x graphCleaner = new y.a.x(graph);

			graphCleaner.a(this.partialNodes);

			routeReverseEdges(graph, this.partialEdges);

			graphCleaner.char_();
		}
		// Re-lays each component around its old centroid, then placeComponents moves the
		// components to their final spots.
		applyComponentOffsets(graph);

		placeComponents(graph, this.components);

		// With skipRouting set, placeComponentGroup has already routed each component's crossing
		// edges while placing it, so the final pass is skipped.
		if (!this.skipRouting) {
			routeDirectEdges(graph, this.interComponentEdges);
		}
		this.partialGraph.if__3();
	}

	/**
	 * The helper exists only for an explicit route style together with compact placement;
	 * computeOrderPriority and computeLabelConstraints test it for null.
	 */
	private void initRouteHelper(bh graph) {
		if ((this.routeStyle != ARRANGE_AUTO) && (this.placementMode == MODE_COMPACT)) {
			this.nodeAvoidance = new y.c.i.d(this.nodeSpacing);
			this.nodeAvoidance.a(graph, this.partialGraph);
		}
	}

	/**
	 * Order matters: partitionNodes needs partialGraph, buildComponents needs the partition and
	 * the helper from initRouteHelper, and the edge collectors need the labels built by
	 * buildComponents.
	 */
	private void prepareGraph(bh graph) {
		this.partialGraph = new k(graph);

		partitionNodes(graph);

		initRouteHelper(graph);

		buildComponents(graph);

		collectInterComponentEdges(graph);

		collectPartialEdges(graph);

		z edges = this.interComponentEdges.c();
		while (edges.do_()) {
			h edge = edges.f();

			// Every inter-component edge is passed to a5.a with false; each end for which the ak
			// check returns false then gets m.if_ written as its point before routing.
			a5.a(graph, edge, false);

			if (!ak.a(graph, edge)) {
				graph.a(edge, m.if_);
			}
			if (!ak.int_(graph, edge)) {
				graph.do__6(edge, m.if_);
			}
			edges.if_();
		}
	}

	/**
	 * Enclosing nodes among the partial ones are marked in movedNodes; lastAnchor is seeded only
	 * when it is still null, so a value left from an earlier run is kept.
	 */
	private void partitionNodes(bh graph) {
		this.partialNodes = new y.d.x();
		this.remainingNodes = new y.d.x();
		this.movedNodes = ae.do_();

		y.d.k partialNodeMap = graph.if__2(partialNodesKey);
		y.d.e nodes = graph.b();
		while (nodes.do_()) {
			y_2 node = nodes.c();
			if (partialNodeMap != null && partialNodeMap.if_(node)) {
				this.partialNodes.add(node);

				if (this.partialGraph.do__2(node)) {
					this.movedNodes.a(node, true);
				}
			} else {
				this.remainingNodes.add(node);

				if (this.lastAnchor == null)
					this.lastAnchor = graph.e(node);
			}
			nodes.if_();
		}
	}

	/**
	 * Walks the edges of each partial node and keeps those whose ends have different labels; an
	 * empty or missing partition leaves the list empty. Needs componentIds from buildComponents.
	 */
	private void collectInterComponentEdges(y.d.d graph) {
		this.interComponentEdges = new y.d.a();

		if ((this.partialNodes == null) || (this.partialNodes.isEmpty())) {
			return;
		}
		y.d.e nodes = this.partialNodes.f();
		while (nodes.do_()) {
			z adjacentEdges = nodes.c().char_();
			while (adjacentEdges.do_()) {
				h edge = adjacentEdges.f();

				if (this.componentIds.for_(edge.j()) != this.componentIds.for_(edge.h())) {
					this.interComponentEdges.add(edge);
				}
				adjacentEdges.if_();
			}
			nodes.if_();
		}
	}

	/**
	 * Without a flagged-edge provider the list stays empty and layoutPartial skips routing flagged
	 * edges; a missing node provider means no end node counts as partial.
	 */
	private void collectPartialEdges(y.d.d graph) {
		this.partialEdges = new y.d.a();

		y.d.k partialEdgeMap = graph.if__2(partialEdgesKey);
		if (partialEdgeMap == null) {
			return;
		}
		y.d.k partialNodeMap = graph.if__2(partialNodesKey);
		z edges = graph.int__3();
		while (edges.do_()) {
			h edge = edges.f();
			if ((partialEdgeMap.if_(edge))
					&& ((partialNodeMap == null)
							|| ((!partialNodeMap.if_(edge.j())) && (!partialNodeMap.if_(edge.h()))))) {
				this.partialEdges.add(edge);
			}
			edges.if_();
		}
	}

	/**
	 * Builds the components for placementMode. COMPACT makes every partial node its own component.
	 * FIXED and FREE first hand crossing and enclosing-node edges to a y.a.x; FIXED also hands
	 * over the unflagged nodes and lets y.e.b.if_ split what remains, while FREE groups partial
	 * nodes by rank. Every other value joins nodes by enclosing node and assignment value.
	 */
	private void buildComponents(bh graph) {
		if (this.placementMode == MODE_COMPACT) {
			// One slot per partial node, filled in the partition's order; an empty partition gives
			// an empty array.
			y.d.x[] components = new y.d.x[this.partialNodes.size()];
			int idx = 0;

			y.d.e nodes = this.partialNodes.f();
			while (nodes.do_()) {
				y_2 partialNode = nodes.c();
				components[idx] = new y.d.x();
				components[idx].add(partialNode);
				idx++;

				nodes.if_();
			}
			this.components = components;
		} else if (this.placementMode == MODE_FIXED) {
			y.a.x cleaner = new y.a.x(graph);

			addNodeEdgeBends(graph, cleaner);
			addCrossingEdges(graph, cleaner);

			cleaner.a(this.remainingNodes);

			// Computed while the y.a.x holds the crossing edges and the unflagged nodes; char_
			// reverts it right after.
			this.components = y.e.b.if_(graph);
			cleaner.char_();
		} else if (this.placementMode == MODE_FREE) {
			y.a.x cleaner = new y.a.x(graph);

			addNodeEdgeBends(graph, cleaner);
			addCrossingEdges(graph, cleaner);

			this.components = splitComponentsByOrder(graph, this.partialNodes);

			cleaner.char_();
		} else {
			y.a.x cleaner = new y.a.x(graph);
			cleaner.a(this.remainingNodes);
			cleaner.if_();

			y.d.k componentMap = graph.if__2(componentAssignmentKey);
			y.d.a mergedEdges = new y.d.a();
			Map pairNodes = new HashMap();

			// temporarily connect nodes of the same group and assignment so they form one component
			y.d.e nodes = graph.b();
			// Example: nodes A, B and C share one enclosing node, with assignment values 1, 1 and
			// 2. A is stored under key (parent, 1); B finds that key and gets an edge to A; C gets
			// its own key. Only A and B are joined this way.
			while (nodes.do_()) {
				y_2 node = nodes.c();
				if (!this.partialGraph.do__2(node)) {
					Object assignedValue = componentMap != null ? componentMap.for_(node) : null;
					y_2 anchor = this.partialGraph.for__2(node);
					NodeKey pairTarget = new NodeKey(anchor, assignedValue);

					if (pairNodes.containsKey(pairTarget)) {
						y_2 partner = (y_2) pairNodes.get(pairTarget);
						mergedEdges.add(graph.a(partner, node));
					} else {
						pairNodes.put(pairTarget, node);
					}
				}
				nodes.if_();
			}
			// Runs while the temporary pair edges exist; they are removed through byte__3 right
			// after, leaving the graph's own edges unchanged.
			this.components = y.e.b.if_(graph);

			z pairEdges = mergedEdges.c();
			while (pairEdges.do_()) {
				graph.byte__3(pairEdges.f());
				pairEdges.if_();
			}
			cleaner.char_();
		}

		// Every node starts as REMAIN_LABEL; the loop below relabels only nodes inside components,
		// so unflagged nodes keep the remain label.
		this.componentIds = ae.do_();
		y.d.e nodes = graph.b();
		while (nodes.do_()) {
			y_2 node = nodes.c();
			this.componentIds.a(node, REMAIN_LABEL);
			nodes.if_();
		}
		int curComponentIndex = this.components.length;
		String[] componentNames = new String[curComponentIndex];

		this.nodeComponentLists = new HashMap();
		this.nodeComponent = ae.do_();
		for (int componentIndex = 0; componentIndex < curComponentIndex; componentIndex++) {
			componentNames[componentIndex] = COMPONENT_LABEL + String.valueOf(componentIndex);

			y.d.x currentComponent = this.components[componentIndex];
			y.d.e componentCursor = currentComponent.f();
			while (componentCursor.do_()) {
				y_2 component = componentCursor.c();
				this.componentIds.a(component, componentNames[componentIndex]);
				this.nodeComponentLists.put(component, currentComponent);
				componentCursor.if_();
			}
			// The enclosing node of the component's first node collects the component in
			// nodeComponent; a component without one is not listed anywhere.
			y_2 partial = this.partialGraph.for__2(currentComponent.e());
			if (partial != null) {
				ab componentList = (ab) this.nodeComponent.for_(partial);
				if (componentList != null) {
					componentList.add(currentComponent);
				} else {
					componentList = new ab();
					componentList.add(currentComponent);
					this.nodeComponent.a(partial, componentList);
				}
			}
		}
		this.componentNodes = new HashMap();
		this.componentEdgeSets = new HashMap();
		this.componentSourceEdges = new HashMap();
		this.componentTargetEdges = new HashMap();

		// Second pass, after all labels exist. For each edge of a component node, the end seen
		// from that node decides: an unflagged end adds the end node and edge to the neighbour
		// lists, any differently labelled end adds the edge to componentSourceEdges, and an edge
		// inside the component goes to componentTargetEdges only when seen from its source.
		for (int componentIndex = 0; componentIndex < curComponentIndex; componentIndex++) {
			y.d.x currentComponent = this.components[componentIndex];
			String componentName = (String) this.componentIds.for_(currentComponent.e());

			y.d.x neighbourComponents = new y.d.x();
			y.d.a partialEdgeSet = new y.d.a();
			y.d.a selfEdges = new y.d.a();
			y.d.a selfSrcEdges = new y.d.a();

			y.d.e compNodes = currentComponent.f();
			while (compNodes.do_()) {
				y_2 compNode = compNodes.c();

				z compEdges = compNode.char_();
				while (compEdges.do_()) {
					h compEdge = compEdges.f();

					y_2 edgePart = compEdge.for_(compNode);

					String edgeLabel = (String) this.componentIds.for_(edgePart);

					if (edgeLabel.equals(REMAIN_LABEL)) {
						neighbourComponents.add(edgePart);

						partialEdgeSet.add(compEdge);
					}
					if (!edgeLabel.equals(componentName)) {
						selfEdges.add(compEdge);
					} else if (compEdge.j() == compNode) {
						selfSrcEdges.add(compEdge);
					}
					compEdges.if_();
				}
				compNodes.if_();
			}

			this.componentEdgeSets.put(componentName, partialEdgeSet);
			this.componentNodes.put(componentName, neighbourComponents);

			this.componentSourceEdges.put(currentComponent, selfEdges);
			this.componentTargetEdges.put(currentComponent, selfSrcEdges);
		}

		// Replaces the components array with the order produced by the constraint graph and
		// NodeQueue.
		assignComponentOrder(graph);
	}

	/**
	 * Runs only with a core layouter. Spacing is pushed into the core layouter types it
	 * recognises, then each component alone is laid out through applyPriorityOrder and moved back
	 * so its bounds centre meets its old centroid.
	 */
	private void applyComponentOffsets(bh graph) {
		if ((getCoreLayouter() == null) || (this.components == null)) {
			return;
		}
		if ((this.coreLayouter instanceof y.c.g.an)) {
			((y.c.g.an) this.coreLayouter).D(this.routeSpacing);

			((y.c.g.an) this.coreLayouter).E(this.nodeSpacing);
		}
		if ((this.coreLayouter instanceof y.c.a.f)) {
			((y.c.a.f) this.coreLayouter).m(this.nodeSpacing);
		}
		if ((this.coreLayouter instanceof c_2)) {
			((c_2) this.coreLayouter).s(this.nodeSpacing);
		}
		int len = this.components.length;
		y.a.x cleaner = new y.a.x(graph);

		for (int componentIterator = 0; componentIterator < len; componentIterator++) {
			y.d.x comp = this.components[componentIterator];
			// Taken before the component is laid out, so it stays the reference point for the
			// shift back.
			m center = computeCentroid(graph, comp);

			cleaner.new_();
			cleaner.a(comp, true);

			applyPriorityOrder(graph);

			Rectangle2D bound = getComponentBounds(graph, comp);
			// Example: centroid (100, 50) and a bounds centre of (130, 80) after the layout pass a
			// shift of (-30, -30) to a5.a.
			m offset = new m(bound.getX() + bound.getWidth() / 2.0D,
					bound.getY() + bound.getHeight() / 2.0D);

			a5.a(graph, comp.f(), center.a - offset.a,
					center.for_ - offset.for_);
			cleaner.char_();
		}
	}

	/**
	 * Overridable hook: runs the core layouter wrapped in a bd on the graph, which during
	 * applyComponentOffsets holds only the current component.
	 */
	protected void applyPriorityOrder(bh graph) {
		bd comparator = new bd(this.coreLayouter);

		comparator.if_(graph);
	}

	/**
	 * Averages graph.f and graph.b over the component; callers pass non-empty lists, since an
	 * empty one would give NaN from 0/0.
	 */
	private m computeCentroid(bh graph, y.d.x component) {
		double xPos = 0.0D;
		double yPos = 0.0D;

		y.d.e compCursor = component.f();
		while (compCursor.do_()) {
			y_2 node = compCursor.c();

			xPos += graph.f(node);
			yPos += graph.b(node);

			compCursor.if_();
		}
		return new m(xPos / component.size(), yPos / component.size());
	}

	/**
	 * PLACEMENT_ORDERED arranges the components, fits moved enclosing nodes around their content,
	 * and in incremental mode tries flips before a second arrangement. PLACEMENT_SPREAD arranges
	 * with the sizes taken as they are. Every other mode only sets up compaction.
	 */
	protected void placeComponents(bh graph, y.d.x[] components) {
		this.sortedPlacements = new HashMap();

		// Compaction settings are refreshed here, so changes to spacing, overlap or preserveLayout
		// take effect on the next run.
		configureCompaction(this.componentMode == PLACEMENT_SPREAD);

		if (this.componentMode == PLACEMENT_ORDERED) {
			arrangeComponents(graph, components, false);
			placeFixedNodes(graph);

			if (!this.incremental)
				return;
			tryComponentFlips(graph);
			arrangeComponents(graph, components, false);

			placeFixedNodes(graph);
			return;
		}

		if (this.componentMode == PLACEMENT_SPREAD)
			arrangeComponents(graph, components, true);
	}

	/**
	 * Scales the stacked content size by 1.5, takes at least the covered boxes, adds insets, then
	 * at least the size from the y.c.c.c.for_ provider. Example: content 40 x 20 gives 60 x 30;
	 * boxes 70 x 25 raise it to 70 x 30; insets of 5, 5, 10 and 0 give 80 x 40.
	 */
	private y.b.i computeNodeSize(y_2 node, y.b.k bounds, double width, double height, bh graph) {
		double width1 = width * 1.5D;
		double height1 = height * 1.5D;
		if (bounds != null) {
			width1 = Math.max(width1, bounds.c);
			height1 = Math.max(height1, bounds.b);
		}
		x nodeInsets = computeNodeInsets(node, graph);

		double paddedWidth = width1 + (nodeInsets.for_ + nodeInsets.do_);
		double paddedHeight = height1 + (nodeInsets.int_ + nodeInsets.if_);

		y.d.k sizeDP = graph.if__2(y.c.c.c.for_);
		if (sizeDP != null) {
			y.b.i size = (y.b.i) sizeDP.for_(node);
			if (size != null) {
				paddedWidth = Math.max(paddedWidth, size.c);
				paddedHeight = Math.max(paddedHeight, size.b);
			}
		}
		return new y.b.i(paddedWidth, paddedHeight);
	}

	/**
	 * Returns null for a null or empty list, otherwise the smallest box spanning all inputs along
	 * f/c and g/d.
	 */
	private y.b.k unionOfBounds(ab boxes) {
		if ((boxes == null) || (boxes.isEmpty())) {
			return null;
		}
		double xOff1 = Double.MAX_VALUE;
		double xOff2 = -Double.MAX_VALUE;
		double yOff1 = Double.MAX_VALUE;
		double yOff2 = -Double.MAX_VALUE;

		y.d.g boxIt = boxes.a();
		while (boxIt.do_()) {
			y.b.k box = (y.b.k) boxIt.for_();

			xOff1 = Math.min(xOff1, box.f());
			xOff2 = Math.max(xOff2, box.f() + box.c());

			yOff1 = Math.min(yOff1, box.g());
			yOff2 = Math.max(yOff2, box.g() + box.d());

			boxIt.if_();
		}
		return new y.b.k(xOff1, yOff1, xOff2 - xOff1, yOff2 - yOff1);
	}

	/**
	 * A null argument means no limit, so the other box is returned. Disjoint boxes give a negative
	 * c or d, which callers must check.
	 */
	private static y.b.k intersectBounds(y.b.k box1, y.b.k box2) {
		if (box1 == null) {
			return box2;
		}
		if (box2 == null) {
			return box1;
		}
		double xOff1 = Math.max(box1.f(), box2.f());
		double yOff1 = Math.max(box1.g(), box2.g());

		double xOff2 = Math.min(box1.f() + box1.c(), box2.f() + box2.c());
		double yOff2 = Math.min(box1.g() + box1.d(), box2.g() + box2.d());

		return new y.b.k(xOff1, yOff1, xOff2 - xOff1, yOff2 - yOff1);
	}

	/**
	 * Each moved node in the list from partialGraph.case_ is resized around its children; unmoved
	 * ones keep their bounds.
	 */
	private void placeFixedNodes(bh graph) {
		y.d.x fixedNodes = this.partialGraph.case_(this.partialGraph.a());
		fixedNodes.for__3();

		y.d.e fixedCursor = fixedNodes.f();
		while (fixedCursor.do_()) {
			y_2 fixed = fixedCursor.c();
			if (this.movedNodes.if_(fixed)) {
				alignNodeBounds(fixed, graph);
			}
			fixedCursor.if_();
		}
	}

	/**
	 * Covers all children, grows by the node's insets, then widens each axis evenly up to the
	 * provider's minimum size. Example: children spanning 100 with a minimum of 140 add 20 on each
	 * side. A node without children is left untouched.
	 */
	private void alignNodeBounds(y_2 partialNode, bh graph) {
		double xOff1 = Double.MAX_VALUE;
		double xOff2 = -Double.MAX_VALUE;
		double yOff1 = Double.MAX_VALUE;
		double yOff2 = -Double.MAX_VALUE;

		y.d.x childNodes = this.partialGraph.new_(partialNode);
		if (childNodes.size() > 0) {
			y.d.e childCursor = childNodes.f();
			while (childCursor.do_()) {
				y.b.k nb = graph.long__3(childCursor.c());

				xOff1 = Math.min(xOff1, nb.f());
				xOff2 = Math.max(xOff2, nb.f() + nb.c());
				yOff1 = Math.min(yOff1, nb.g());
				yOff2 = Math.max(yOff2, nb.g() + nb.d());

				childCursor.if_();
			}
			y.d.k inset = graph.if__2(y.c.c.c.do_);
			if (inset != null) {
				x insetVal = x.a(inset.for_(partialNode));
				if (insetVal != null) {
					xOff1 -= insetVal.for_;
					xOff2 += insetVal.do_;

					yOff1 -= insetVal.int_;
					yOff2 += insetVal.if_;
				}
			}
			y.d.k sizeProvider = graph.if__2(y.c.c.c.for_);
			if (sizeProvider != null) {
				y.b.i size = (y.b.i) sizeProvider.for_(partialNode);
				if (size != null) {
					double minWidth = size.c - xOff2 + xOff1;
					double minHeight = size.b - yOff2 + yOff1;
					if (minWidth > 0.0D) {
						xOff1 -= minWidth * 0.5D;
						xOff2 += minWidth * 0.5D;
					}
					if (minHeight > 0.0D) {
						yOff1 -= minHeight * 0.5D;
						yOff2 += minHeight * 0.5D;
					}
				}
			}
			graph.a(partialNode, xOff2 - xOff1, yOff2 - yOff1);
			graph.if__10(partialNode, xOff1, yOff1);
		}
	}

	/**
	 * Like alignNodeBounds, but counts only children already placed or unmoved enclosing children,
	 * and also unions with the node's current bounds, so the node can only grow. The boolean
	 * result tells the enlargement loop in placeComponentGroup whether to continue upward.
	 */
	private boolean relocateNode(y_2 node, bh graph, i componentMap) {
		double xOff1 = Double.MAX_VALUE;
		double xOff2 = -Double.MAX_VALUE;
		double yOff1 = Double.MAX_VALUE;
		double yOff2 = -Double.MAX_VALUE;

		y.d.e compNodes = this.partialGraph.new_(node).f();
		while (compNodes.do_()) {
			y_2 nodePart = compNodes.c();
			if ((componentMap.if_(nodePart))
					|| ((this.partialGraph.do__2(nodePart)) && (!this.movedNodes.if_(nodePart)))) {
				y.b.k nb = graph.long__3(compNodes.c());

				xOff1 = Math.min(xOff1, nb.f());
				xOff2 = Math.max(xOff2, nb.f() + nb.c());
				yOff1 = Math.min(yOff1, nb.g());
				yOff2 = Math.max(yOff2, nb.g() + nb.d());
			}
			compNodes.if_();
		}
		y.d.k inset = graph.if__2(y.c.c.c.do_);
		if (inset != null) {
			x insetVal = x.a(inset.for_(node));
			if (insetVal != null) {
				xOff1 -= insetVal.for_;
				xOff2 += insetVal.do_;

				yOff1 -= insetVal.int_;
				yOff2 += insetVal.if_;
			}
		}
		y.b.k partialNb = graph.long__3(node);

		double minX = Math.min(xOff1, partialNb.d);
		double minY = Math.min(yOff1, partialNb.f);
		graph.a(node, Math.max(xOff2, partialNb.d + partialNb.c) - minX,
				Math.max(yOff2, partialNb.f + partialNb.b) - minY);
		graph.if__10(node, minX, minY);
		// Any change in bounds returns true; equal bounds end the upward propagation.
		return !graph.long__3(node).equals(partialNb);
	}

	/**
	 * Falls back to EMPTY_INSETS when there is no provider or no value for the node.
	 */
	private x computeNodeInsets(y_2 partialNode, y.d.d graph) {
		y.d.k inset = graph.if__2(y.c.c.c.do_);
		if (inset != null) {
			x insetVal = x.a(inset.for_(partialNode));
			if (insetVal != null) {
				return insetVal;
			}
		}
		return EMPTY_INSETS;
	}

	/**
	 * Builds the limits for placing a component. for_ is the free interior of its enclosing node,
	 * narrowed by sizeOverride and port bounds; if_ says whether other unmoved enclosing nodes
	 * count as obstacles; int_ collects obstacle boxes. Example: enclosing bounds (0, 0, 200, 100)
	 * with insets of 10 give an interior of (10, 10, 180, 80).
	 */
	private f computeLabelConstraints(y.d.x componentNodes, bh graph, i componentMap, y.b.k sizeOverride) {
		f constraints = new f();

		y_2 anchor = componentNodes.e();

		y_2 remainNode = this.partialGraph.for__2(anchor);
		if (remainNode != null) {
			y.b.k bounds = graph.long__3(remainNode);
			x inset = computeNodeInsets(remainNode, graph);

			constraints.for_ = new y.b.k(bounds.d + inset.for_, bounds.f + inset.int_,
					bounds.c - inset.for_ - inset.do_, bounds.b - inset.int_ - inset.if_);

			// Obstacles apply when the enclosing node is unmoved and useFixedLayout is on, or
			// whenever compactionSettings.new__2() reports true.
			constraints.if_ = !this.movedNodes.if_(remainNode) && this.useFixedLayout
					|| this.compactionSettings.new__2();
		}
		if (sizeOverride != null) {
			constraints.for_ = intersectBounds(constraints.for_, sizeOverride);
		}

		if (constraints.if_) {
			y.b.k anchorBounds = graph.long__3(anchor);
			y.d.e orders = this.orderedNodes.f();
			while (orders.do_()) {
				y_2 neighbour = orders.c();
				y.b.k neighbourConstraints = graph.long__3(neighbour);
				if ((neighbour != remainNode)
						&& (!neighbourConstraints.do__2(anchorBounds))
						&& (!anchorBounds.do__2(neighbourConstraints))) {
					// Obstacle boxes are padded by nodeSpacing on each side: a box (50, 50, 20,
					// 20) with spacing 15 becomes (35, 35, 50, 50).
					y.b.k freeRect = new y.b.k(
							neighbourConstraints.d - this.nodeSpacing,
							neighbourConstraints.f - this.nodeSpacing, neighbourConstraints.c()
									+ 2 * this.nodeSpacing, neighbourConstraints.d()
									+ 2 * this.nodeSpacing);
					constraints.int_.add(freeRect);
				}
				orders.if_();
			}
		}
		// nested group nodes are obstacles as well
		y.d.e children = this.partialGraph.new_(remainNode).f();
		while (children.do_()) {
			y_2 child = children.c();
			// Enclosing children count as obstacles when already placed, or when they are unmoved
			// and so keep their place.
			if (this.partialGraph.do__2(child) && (componentMap.if_(child) || !this.movedNodes.if_(child))) {
				y.b.k childBounds = graph.long__3(child);
				y.b.k freeRect = new y.b.k(childBounds.d - this.nodeSpacing, childBounds.f - this.nodeSpacing,
						childBounds.c() + 2 * this.nodeSpacing, childBounds.d() + 2 * this.nodeSpacing);
				constraints.int_.add(freeRect);
			}
			children.if_();
		}
		y.b.k portBounds = computePortBounds(graph, anchor);
		if (portBounds != null) {
			constraints.for_ = intersectBounds(constraints.for_, portBounds);
		}

		// The helper's region is used only when no other region was set, and kept only if its
		// width and height are both positive.
		if ((this.nodeAvoidance != null) && (constraints.for_ == null)) {
			y.b.k compareConstraints = this.nodeAvoidance.a(anchor, graph, componentMap);
			if (compareConstraints != null) {
				y.b.k intersection = intersectBounds(constraints.for_, compareConstraints);

				if ((intersection.c > 0.0D) && (intersection.b > 0.0D)) {
					constraints.for_ = intersection;
				}
			}
		}
		return constraints;
	}

	/**
	 * Climbs past moved enclosing nodes to the first unmoved one and returns its bounds as the
	 * size budget; with none, the budget is 0 x 0.
	 */
	private y.b.i findNeighborSize(bh graph, y_2 componentNode) {
		y_2 neighborPart = this.partialGraph.for__2(componentNode);

		while ((neighborPart != null) && (this.movedNodes.if_(neighborPart))) {
			neighborPart = this.partialGraph.for__2(neighborPart);
		}
		if (neighborPart != null) {
			return graph.long__3(neighborPart);
		}

		return new y.b.i(0.0D, 0.0D);
	}

	/**
	 * Both helpers read values of one a6 entry for computePortBounds; the value returned depends
	 * on routeStyle.
	 */
	private double nodeCoordinate(y.c.g.a.ae node) {
		if (this.routeStyle != ARRANGE_ROW && this.routeStyle != ARRANGE_COLUMN)
			return node.try__2();
		return node.try__2() - node.if_();
	}

	private double edgePosition(o pair) {
		if (this.routeStyle == ARRANGE_ROW)
			return pair.do_() - pair.byte_();
		if (this.routeStyle == ARRANGE_COLUMN)
			return pair.do_();
		if (this.routeStyle == ARRANGE_RADIAL) {
			return pair.do_() - pair.byte_();
		}

		return pair.do_();
	}

	/**
	 * Folds the o and ae entries of every l.a pair stored for the node under a6.do_ into one box;
	 * returns null when there is no provider or no entry. For ARRANGE_COLUMN and ARRANGE_RADIAL
	 * the two axes of the result trade places.
	 */
	private y.b.k computePortBounds(bh graph, y_2 partialNode) {
		y.d.k edgePairMap = graph.if__2(a6.do_);
		if ((edgePairMap == null) || (edgePairMap.for_(partialNode) == null)) {
			return null;
		}
		double xOff1 = Double.MAX_VALUE;
		double xOff2 = Double.MAX_VALUE;
		double yOff1 = -Double.MAX_VALUE;
		double yOff2 = -Double.MAX_VALUE;

		for (Iterator pairIt = ((l) edgePairMap.for_(partialNode))
				.for_().iterator(); pairIt.hasNext();) {
			l.a pair = (l.a) pairIt.next();

			o mx = pair.if_();

			xOff1 = Math.min(xOff1, edgePosition(mx) + mx.case_());
			yOff1 = Math.max(yOff1, edgePosition(mx) + mx.byte_() - mx.new_());

			y.c.g.a.ae nx = pair.a();

			xOff2 = Math.min(xOff2, nodeCoordinate(nx) + nx.new_());
			yOff2 = Math.max(yOff2, nodeCoordinate(nx) + nx.if_() - nx.char_());
		}
		if ((this.routeStyle != ARRANGE_COLUMN) && (this.routeStyle != ARRANGE_RADIAL)) {
			return new y.b.k(xOff1, xOff2, yOff1 - xOff1, yOff2 - xOff2);
		}

		return new y.b.k(xOff2, xOff1, yOff2 - xOff2, yOff1 - xOff1);
	}

	/**
	 * Estimates how large a moved enclosing node must be. Its placed children and nested
	 * components are stacked greedily within a budget from findNeighborSize, limited by port
	 * bounds. Returns true only when the node had a size before and the new one differs, which
	 * keeps the enlargement loop running.
	 */
	private boolean placeComponentNodes(bh graph, y_2 partialNode, boolean translate, i componentMap) {
		// Gap between stacked items; with the default spacing of 15 it is 20.
		double gap = 5 + this.nodeSpacing;

		ab boxes = new ab();

		y.b.i neighborSize = findNeighborSize(graph, partialNode);

		y.b.i portSize = computePortBounds(graph, partialNode);
		y.b.i size;
		if (portSize != null) {
			size = new y.b.i(Math.min(neighborSize.c, portSize.c),
					Math.min(neighborSize.b, portSize.b));
		} else {
			size = neighborSize;
		}

		double totalWidth = 0.0D;
		double totalHeight = 0.0D;

		// stack the children either vertically or horizontally, whichever leaves more room
		y.d.e ncursor = this.partialGraph.new_(partialNode).f();
		while (ncursor.do_()) {
			y_2 child = ncursor.c();
			if (componentMap.if_(child)) {
				boxes.add(graph.long__3(child));

				// Compares what is left of size.d() after growing totalHeight with what is left of
				// size.c() after growing totalWidth, and grows along the side with more room.
				// Example: budget c 300, d 200, empty stack, child 50 by 40: 200 - 40 = 160 is not
				// above 300 - 50 = 250, so totalWidth becomes 70 and totalHeight 40.
				if (size.d() - (totalHeight + graph.k(child)) > size.c() - (totalWidth + graph.d(child))) {
					totalHeight += graph.k(child) + gap;
					totalWidth = Math.max(totalWidth, graph.d(child));
				} else {
					totalHeight = Math.max(totalHeight, graph.k(child));
					totalWidth += graph.d(child) + gap;
				}
			}

			ncursor.if_();
		}

		ab componentList = (ab) this.nodeComponent.for_(partialNode);
		if (componentList != null) {
			y.d.g elements = componentList.a();
			while (elements.do_()) {
				y.d.x cm = (y.d.x) elements.for_();

				y_2 fpn = cm.e();
				// A nested enclosing component uses the size computed for it earlier in this pass,
				// plus its stored box grown by its insets; any other nested component uses its
				// current bounds.
				if (this.partialGraph.do__2(fpn)) {
					y.b.i partialSize = (y.b.i) this.nodeSizes.for_(fpn);
					if (size.d() - (totalHeight + partialSize.d()) > size.c() - (totalWidth + partialSize.c())) {
						totalHeight += partialSize.d() + gap;
						totalWidth = Math.max(totalWidth, partialSize.c());
					} else {
						totalHeight = Math.max(totalHeight, partialSize.d());
						totalWidth += partialSize.c() + gap;
					}
					y.b.k partialNb = (y.b.k) this.nodeBounds.for_(fpn);
					if (partialNb != null) {
						x pinset = computeNodeInsets(fpn, graph);

						boxes.add(new y.b.k(partialNb.d - pinset.for_,
								partialNb.f - pinset.int_, partialNb.c
										+ pinset.for_ + pinset.do_, partialNb.b
										+ pinset.int_ + pinset.if_));
					}
				} else {
					Rectangle2D comp = getComponentBounds(graph, cm);

					if (size.d() - (totalHeight + comp.getHeight()) > size.c() - (totalWidth + comp.getWidth())) {
						totalHeight += comp.getHeight() + gap;
						totalWidth = Math.max(totalWidth, comp.getWidth());
					} else {
						totalHeight = Math.max(totalHeight, comp.getHeight());
						totalWidth += comp.getWidth() + gap;
					}
				}
				elements.if_();
			}
		}

		y.b.k union = unionOfBounds(boxes);

		this.nodeBounds.a(partialNode, union);
		// With translate set the node keeps its current bounds as its size and never asks for
		// further propagation.
		if (translate) {
			this.nodeSizes.a(partialNode, graph.long__3(partialNode));
			return false;
		}
		if (this.partialGraph.new_(partialNode).size() > 0) {
			y.b.i current = (y.b.i) this.nodeSizes.for_(partialNode);

			y.b.i nextSize = computeNodeSize(partialNode, union, totalWidth, totalHeight, graph);

			this.nodeSizes.a(partialNode, nextSize);
			return (current != null) && (!current.equals(nextSize));
		}

		this.nodeSizes.a(partialNode, graph.long__3(partialNode));
		return false;
	}

	/**
	 * Resets both size maps and sizes every moved enclosing node in the order of
	 * partialGraph.case_, so nested nodes can reuse entries already computed.
	 */
	private void placeAllComponents(bh graph, boolean translate, i componentMap) {
		this.nodeSizes = ae.do_();
		this.nodeBounds = ae.do_();

		y.d.x fixedNodes = this.partialGraph.case_(this.partialGraph.a());
		fixedNodes.for__3();

		y.d.e fixedCursor = fixedNodes.f();
		while (fixedCursor.do_()) {
			y_2 fixed = fixedCursor.c();
			if (this.movedNodes.if_(fixed)) {
				placeComponentNodes(graph, fixed, translate, componentMap);
			}
			fixedCursor.if_();
		}
	}

	/**
	 * Unflagged nodes start as processed in both maps. The filter passes processed nodes that are
	 * not enclosing nodes, and placeEdges1 marks the edges whose ends share a label, which
	 * includes edges between two unflagged nodes.
	 */
	private void arrangeComponents(bh graph, y.d.x[] components, boolean singleExtended) {
		final i node2IsProcessed = ae.do_();
		i components1 = ae.do_();

		y.d.e ncursor = this.remainingNodes.f();
		while (ncursor.do_()) {
			node2IsProcessed.a(ncursor.c(), true);
			components1.a(ncursor.c(), true);
			ncursor.if_();
		}

		y.a.d filter = new y.a.d() {
			public boolean if_(Object obj) {
				return (node2IsProcessed.if_(obj))
						&& (!PartialLayouter.this.partialGraph.do__2((y_2) obj));
			}
		};

		j placeEdges1 = ae.if__6();
		z ec = graph.int__3();
		while (ec.do_()) {
			h edge = ec.f();
			placeEdges1.a(edge, this.componentIds.for_(edge.j()) == this.componentIds.for_(edge.h()));

			ec.if_();
		}
		// Sizes must exist before placement, since placeComponentGroup reads nodeSizes and
		// nodeBounds for enclosing components.
		placeAllComponents(graph, singleExtended, components1);

		placeComponentGroup(graph, components, this.remainingNodes, singleExtended, node2IsProcessed, components1,
				placeEdges1, filter);

		if (this.compactNodes)
			routeNodeComponents(graph, singleExtended, node2IsProcessed, components1, placeEdges1, filter);
	}

	/**
	 * Second pass for compactNodes. A component is placed again only if one of its edges has
	 * graph.b of the target at or below graph.b of the source. Its nodes are set back to
	 * unprocessed, cross-label edges whose opposite end is processed are unmarked, and it is
	 * placed on its own with an empty occupied region.
	 */
	private void routeNodeComponents(bh graph, boolean singleExtended, i components0,
			i components1, j placeEdges, y.d.k componentMap1) {

		for (int componentIterator = 0; componentIterator < this.components.length; componentIterator++) {
			y.d.x comp = this.components[componentIterator];

			// look for an edge that does not point downwards
			boolean misdirected = false;
			y.d.e ncursor = comp.f();
			while (ncursor.do_()) {
				y_2 node = ncursor.c();
				z ec = node.byte_();
				while (ec.do_()) {
					h edge = ec.f();
					if (graph.b(edge.h()) <= graph.b(edge.j())) {
						misdirected = true;
						break;
					}
					ec.if_();
				}
				if (misdirected) {
					break;
				}
				ec = node.long_();
				while (ec.do_()) {
					h edge = ec.f();
					if (graph.b(edge.h()) <= graph.b(edge.j())) {
						misdirected = true;
						break;
					}
					ec.if_();
				}
				if (misdirected) {
					break;
				}
				ncursor.if_();
			}
			if (!misdirected) {
				continue;
			}

			ncursor = comp.f();
			while (ncursor.do_()) {
				components0.a(ncursor.c(), false);
				ncursor.if_();
			}
			ncursor = graph.b();
			while (ncursor.do_()) {
				y_2 node = ncursor.c();
				z ec = node.char_();
				while (ec.do_()) {
					h edge = ec.f();
					if (components0.if_(edge.for_(node))
							&& this.componentIds.for_(edge.j()) != this.componentIds.for_(edge.h())) {
						placeEdges.a(edge, false);
					}
					ec.if_();
				}
				ncursor.if_();
			}
			placeComponentGroup(graph, new y.d.x[] { comp }, new y.d.x(), singleExtended,
					components0, components1, placeEdges, componentMap1);
		}
	}

	/**
	 * Places the components one after another in array order; each placed component joins
	 * newOccupiedRegion, so later ones are placed around it. Plain components are centred on a
	 * computed target and compacted. An enclosing-node component gets its stored size, a target
	 * and compaction restricted by ExcludingRegionFilter. After each, enclosing nodes are grown
	 * upward while their bounds keep changing.
	 */
	private void placeComponentGroup(bh graph, y.d.x[] componentGroup, y.d.x occupiedRegion,
			boolean translate, i componentMap, i placedComponents,
			j placeEdges, y.d.k componentMap1) {

		y.d.x newOccupiedRegion = new y.d.x(occupiedRegion);
		for (int componentIterator = 0; componentIterator < componentGroup.length; componentIterator++) {
			y.d.x component = componentGroup[componentIterator];
			// Null or empty entries are skipped; COMPACT and rank-based splits never produce them,
			// but the array is not checked elsewhere.
			if ((component == null) || (component.size() <= 0)) {
				continue;
			}
			if (!this.movedNodes.if_(component.e())) {
				f regionBounds = computeLabelConstraints(component, graph, componentMap, null);

				m newCenter = computeComponentPosition(graph, newOccupiedRegion, componentMap,
						component, regionBounds, !translate, this.nodeSizes);

				Rectangle2D componentBounds = getComponentBounds(graph, component);
				// Shift that moves the component's bounds centre onto newCenter: centre (40, 40)
				// and target (100, 60) give (60, 20).
				double xChange = -(componentBounds.getCenterX() - newCenter.a);
				double yChange = -(componentBounds.getCenterY() - newCenter.for_);

				a5.a(graph, component.f(), xChange, yChange);

				this.compactionSettings.try_(getAvoidOverlap());

				// Remaining budget: a limit of 5000 with 1200 ms already spent leaves 3800; once
				// the limit has passed the value turns negative.
				long timeBound = this.timeLimit == 2147483647L ? 2147483647L
						: this.timeLimit - System.currentTimeMillis() + this.startTime;

				this.compactionSettings.a(timeBound);
				this.compactionSettings.a(graph, componentMap1, placeEdges, component,
						regionBounds, (SortedSet) this.sortedPlacements.get(component),
						this.hasRouteStyle);

				y.d.e componentCursor = component.f();
				while (componentCursor.do_()) {
					componentMap.a(componentCursor.c(), true);
					componentCursor.if_();
				}
				newOccupiedRegion.addAll(component);
			} else {
				// the component is a group node: place it as a whole
				y_2 first = component.e();
				String neighbourName = (String) this.componentIds.for_(first);
				y.d.x compRegion = (y.d.x) this.componentNodes.get(neighbourName);

				// Processed ends of the enclosing node's partialGraph edges join its neighbour
				// list, so computeComponentPosition averages over them.
				z neighborCursor = this.partialGraph.try_(first).c();
				while (neighborCursor.do_()) {
					h ne = neighborCursor.f();
					if (componentMap.if_(ne.j())) {
						compRegion.add(ne.j());
					}
					neighborCursor.if_();
				}
				neighborCursor = this.partialGraph.int__2(first).c();
				while (neighborCursor.do_()) {
					h ne = neighborCursor.f();
					if (componentMap.if_(ne.h())) {
						compRegion.add(ne.h());
					}
					neighborCursor.if_();
				}
				y.b.i cmpSize = (y.b.i) this.nodeSizes.for_(first);
				graph.a(first, cmpSize);

				y.b.k partialNb = (y.b.k) this.nodeBounds.for_(first);
				y.b.k pnb = null;
				if (partialNb != null) {
					// The stored box grows on each side by the size difference: width 100 and size
					// 140 give an increase of 40, so x moves left by 40 and the width becomes 180.
					double xIncrease = cmpSize.c - partialNb.c;

					double yIncrease = cmpSize.b - partialNb.b;

					pnb = new y.b.k(partialNb.d - xIncrease, partialNb.f - yIncrease,
							partialNb.c + 2.0D
									* xIncrease, partialNb.b + 2.0D
									* yIncrease);
				}
				f regionBounds = computeLabelConstraints(component, graph, componentMap, pnb);

				graph.if__9(first, computeComponentPosition(graph, newOccupiedRegion, componentMap,
						component, regionBounds, !translate, this.nodeSizes));

				// Overlap avoidance is switched off for the enclosing component;
				// placeComponentGroup sets it again from getAvoidOverlap for the next plain
				// component.
				this.compactionSettings.try_(false);

				long timeBound = this.timeLimit == 2147483647L ? 2147483647L
						: this.timeLimit - System.currentTimeMillis() + this.startTime;

				this.compactionSettings.a(timeBound);

				ExcludingRegionFilter restrictedData = new ExcludingRegionFilter(first, componentMap1);

				this.compactionSettings.a(graph, restrictedData, placeEdges, component, regionBounds,
						(SortedSet) this.sortedPlacements.get(component), this.hasRouteStyle);

				componentMap.a(first, true);
			}

			// enlarge the enclosing group nodes as long as their size changes
			y_2 nodeNeighbor = this.partialGraph.for__2(component.e());
			// Growth runs only when obstacles are in effect. Moved ancestors are resized with
			// placeComponentNodes, unmoved ones with relocateNode, and the climb stops at the
			// first unchanged ancestor or at the top.
			if (((this.useFixedLayout) || (this.compactionSettings.new__2())) && (nodeNeighbor != null)) {
				boolean continueCompaction;
				if (this.movedNodes.if_(nodeNeighbor))
					continueCompaction = placeComponentNodes(graph, nodeNeighbor, translate, placedComponents);
				else {
					continueCompaction = relocateNode(nodeNeighbor, graph, componentMap);
				}
				y_2 currentNeighbor = this.partialGraph.for__2(nodeNeighbor);
				while (continueCompaction && currentNeighbor != null) {
					if (this.movedNodes.if_(currentNeighbor)) {
						continueCompaction = placeComponentNodes(graph, currentNeighbor, translate,
								placedComponents);
					} else
						continueCompaction = relocateNode(currentNeighbor, graph, componentMap);
					currentNeighbor = this.partialGraph.for__2(currentNeighbor);
				}
			}

			// With skipRouting, the component's cross-label edges are routed right away while
			// unprocessed nodes sit in skipNodes, then marked in placeEdges so later compaction
			// treats them as placed.
			if (this.skipRouting) {
				y.a.x skipNodes = new y.a.x(graph);

				y.d.e nodeCursor = graph.b();
				while (nodeCursor.do_()) {
					y_2 node = nodeCursor.c();
					if (!componentMap.if_(node)) {
						skipNodes.if__2(node);
					}
					nodeCursor.if_();
				}
				y.d.a nonComponentEdges = new y.d.a();

				y.d.e ii = component.f();
				while (ii.do_()) {
					z nce = ii.c().char_();
					while (nce.do_()) {
						h ne = nce.f();
						if (this.componentIds.for_(ne.j()) != this.componentIds.for_(ne.h())) {
							nonComponentEdges.add(ne);
						}
						nce.if_();
					}
					ii.if_();
				}

				if (!nonComponentEdges.isEmpty()) {
					routeDirectEdges(graph, nonComponentEdges);
					z edgeIt = nonComponentEdges.c();
					while (edgeIt.do_()) {
						placeEdges.a(edgeIt.f(), true);
						edgeIt.if_();
					}
				}
				skipNodes.char_();
			}
		}
	}

	/**
	 * Used only in incremental ordered mode. Trial order is a vertical flip, then with no explicit
	 * route style a horizontal flip and another vertical flip; a final flip brings the component
	 * back to its start. Example: costs 10, 8, 9 and 6 give pattern 3, which replays vertical,
	 * horizontal, vertical.
	 */
	private void tryComponentFlips(bh graph) {
		for (int componentIterator = 0; componentIterator < this.components.length; componentIterator++) {
			y.d.x ec = this.components[componentIterator];

			double currentCosts = measureComponentCost(graph, ec);
			int minPattern = 0;
			flipComponent(graph, ec, true);
			double nextCosts = measureComponentCost(graph, ec);
			if (nextCosts < currentCosts) {
				currentCosts = nextCosts;

				minPattern = 1;
			}
			if (!this.hasRouteStyle) {
				flipComponent(graph, ec, false);

				nextCosts = measureComponentCost(graph, ec);
				if (nextCosts < currentCosts) {
					currentCosts = nextCosts;

					minPattern = 2;
				}
				flipComponent(graph, ec, true);

				nextCosts = measureComponentCost(graph, ec);
				if (nextCosts < currentCosts) {
					double tmpCosts = nextCosts;
					minPattern = 3;
				}
				flipComponent(graph, ec, false);
			} else {
				// With a route style only the vertical flip is tried; flipping again restores the
				// start.
				flipComponent(graph, ec, true);
			}
			// the trials end in the original state, so replay the cheapest one
			switch (minPattern) {
			case 1:
				flipComponent(graph, ec, true);
				break;
			case 2:
				flipComponent(graph, ec, true);
				flipComponent(graph, ec, false);
				break;
			case 3:
				flipComponent(graph, ec, true);
				flipComponent(graph, ec, false);
				flipComponent(graph, ec, true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sums a5.a over the two ends of each edge leaving the component; tryComponentFlips keeps the
	 * state with the smallest sum.
	 */
	private double measureComponentCost(bh graph, y.d.x component) {
		double result = 0.0D;
		z crossingEdges = ((y.d.a) this.componentSourceEdges.get(component)).c();
		while (crossingEdges.do_()) {
			h crossing = crossingEdges.f();
			result += a5.a(graph, crossing.j(), crossing.h());

			crossingEdges.if_();
		}
		return result;
	}

	/**
	 * Moves the component's bounds centre to the origin, negates graph.f (vertical) or graph.b
	 * (otherwise) for nodes, bends and both end points of inner edges, then moves the centre back.
	 * Edges leaving the component are not changed here, and the same flip twice restores the
	 * layout up to rounding.
	 */
	private void flipComponent(bh graph, y.d.x component, boolean vertical) {
		y.d.a crossingEdges = (y.d.a) this.componentTargetEdges.get(component);

		Rectangle2D bound = a5.a(graph, component.f());

		double xPos = 0.0D - bound.getCenterX();
		double yPos = 0.0D - bound.getCenterY();

		a5.a(graph, component.f(), xPos, yPos);
		if (vertical) {
			y.d.e nodes = component.f();
			while (nodes.do_()) {
				y_2 node = nodes.c();
				graph.for__5(node, -graph.f(node), graph.b(node));

				nodes.if_();
			}
			z ec = crossingEdges.c();
			while (ec.do_()) {
				h edge = ec.f();
				w bundle = graph.e(edge);
				ArrayList bendPositions = new ArrayList();

				y.b.y_2 bendIt = bundle.else_();
				while (bendIt.do_()) {
					m bend = bendIt.else_();
					bendPositions.add(new m(-bend.a(), bend.if_()));
					bendIt.if_();
				}
				graph.if__12(edge, new w(bendPositions));

				m endpoint = graph.void__3(edge);
				graph.a(edge, new m(-endpoint.a(), endpoint.if_()));

				endpoint = graph.h(edge);
				graph.do__6(edge, new m(-endpoint.a(), endpoint.if_()));

				ec.if_();
			}
		} else {
			y.d.e nodes = component.f();
			while (nodes.do_()) {
				y_2 node = nodes.c();
				graph.for__5(node, graph.f(node), -graph.b(node));

				nodes.if_();
			}
			z ec = crossingEdges.c();
			while (ec.do_()) {
				h edge = ec.f();
				w bundle = graph.e(edge);
				ArrayList bendPositions = new ArrayList();

				y.b.y_2 bendIt = bundle.else_();
				while (bendIt.do_()) {
					m bend = bendIt.else_();
					bendPositions.add(new m(bend.a(), -bend.if_()));
					bendIt.if_();
				}
				graph.if__12(edge, new w(bendPositions));

				m endpoint = graph.void__3(edge);
				graph.a(edge, new m(endpoint.a(), -endpoint.if_()));

				endpoint = graph.h(edge);
				graph.do__6(edge, new m(endpoint.a(), -endpoint.if_()));

				ec.if_();
			}
		}
		double xOff = bound.getCenterX();
		double yOff = bound.getCenterY();

		a5.a(graph, component.f(), xOff, yOff);
	}

	/**
	 * Marks an enclosing node when any of its children is unflagged or already marked. An
	 * enclosing node only inherits marks from children visited before it, so the list order after
	 * for__3 decides how far marks spread.
	 */
	private void markReachableNodes(i reachableNodes) {
		i visitedNodes = ae.do_();
		y.d.e ncursor = this.remainingNodes.f();
		while (ncursor.do_()) {
			visitedNodes.a(ncursor.c(), true);
			ncursor.if_();
		}
		y.d.x sortedPartialNodes = this.partialGraph.case_(this.partialGraph.a());
		sortedPartialNodes.for__3();

		y.d.e nodes = sortedPartialNodes.f();
		while (nodes.do_()) {
			y_2 partialNode = nodes.c();
			if (this.partialGraph.do__2(partialNode)) {
				y.d.e rcursor = this.partialGraph.new_(partialNode).f();
				while (rcursor.do_()) {
					y_2 child = rcursor.c();
					if (visitedNodes.if_(child) || reachableNodes.if_(child)) {
						reachableNodes.a(partialNode, true);
						break;
					}
					rcursor.if_();
				}
			}

			nodes.if_();
		}
	}

	/**
	 * Builds an ordering graph for placement. Each enclosing node gets a main node (a compaction
	 * node only when unmoved) and a mirror node; a sink and a source are added, and each component
	 * node is linked from its enclosing main node or the sink. With obstacles on, unmoved nodes
	 * and their nested components are linked to the nearest unmoved ancestor. Each component then
	 * meets its parent's mirror or the source, in the direction decided by markReachableNodes.
	 */
	private y.d.d buildConstraintGraph(bh rootGraph, i partial2orig, y.d.x compactionNodes) {
		y.d.d g = new y.d.d();

		i partial2mirrorIndex = ae.do_();

		this.orderedNodes = new y.d.x();

		y.d.e ncursor = rootGraph.b();
		while (ncursor.do_()) {
			y_2 partialNode = ncursor.c();

			if (this.partialGraph.do__2(partialNode)) {
				y_2 partialPart = g.try__2();
				partial2orig.a(partialNode, partialPart);
				if (!this.movedNodes.if_(partialNode)) {
					compactionNodes.add(partialPart);
					this.orderedNodes.add(partialNode);
				}
				y_2 partialMirror = g.try__2();
				compactionNodes.add(partialMirror);
				partial2mirrorIndex.a(partialNode, partialMirror);
			}

			ncursor.if_();
		}
		y_2 sink = g.try__2();
		compactionNodes.add(sink);
		y_2 source = g.try__2();
		compactionNodes.add(source);

		for (int componentIndex = 0; componentIndex < this.components.length; componentIndex++) {
			y_2 first = this.components[componentIndex].e();
			y_2 parent = this.partialGraph.for__2(first);
			y_2 parentNode = parent != null ? (y_2) partial2orig.for_(parent) : sink;
			y_2 componentNode;
			if (this.partialGraph.do__2(first)) {
				componentNode = (y_2) partial2orig.for_(first);
			} else {
				componentNode = g.try__2();
				partial2orig.a(first, componentNode);
			}
			g.a(parentNode, componentNode);
		}
		if ((this.useFixedLayout) || (this.compactionSettings.new__2())) {
			y.d.e fixedCursor = this.orderedNodes.f();
			while (fixedCursor.do_()) {
				y_2 fixedNode = fixedCursor.c();
				y_2 fixedPart = (y_2) partial2orig.for_(fixedNode);
				y_2 enclosing = this.partialGraph.for__2(fixedNode);
				while (enclosing != null && this.movedNodes.if_(enclosing)) {
					enclosing = this.partialGraph.for__2(enclosing);
				}
				y_2 enclosingPart = enclosing != null ? (y_2) partial2orig.for_(enclosing) : sink;
				g.a(fixedPart, enclosingPart);

				ab nested = (ab) this.nodeComponent.for_(fixedNode);
				if (nested != null) {
					// Works as a queue: each removed nested component is linked, and moved nested
					// enclosing nodes add their own component lists, so all depths end up linked
					// to enclosingPart.
					while (!nested.isEmpty()) {
						y_2 nestedFirst = ((y.d.x) nested.if__3()).e();
						g.a((y_2) partial2orig.for_(nestedFirst), enclosingPart);
						if (this.movedNodes.if_(nestedFirst)) {
							if (this.nodeComponent.for_(nestedFirst) != null) {
								nested.addAll((ab) this.nodeComponent.for_(nestedFirst));
							}
						}
					}
				}
				fixedCursor.if_();
			}
		}
		i uses3 = ae.do_();

		markReachableNodes(uses3);

		for (int i2 = 0; i2 < this.components.length; i2++) {
			y_2 first = this.components[i2].e();

			y_2 orig = (y_2) partial2orig.for_(first);

			y_2 partialNode = this.partialGraph.for__2(first);

			y_2 partialTgt;
			if (partialNode != null) {
				partialTgt = (y_2) partial2mirrorIndex.for_(partialNode);
			} else {
				partialTgt = source;
			}
			// Marked components get the link from the component to the mirror, others from the
			// mirror to the component; the choice has to keep the graph acyclic, or the exception
			// below is thrown.
			if (uses3.if_(first)) {
				g.a(orig, partialTgt);
			} else {
				g.a(partialTgt, orig);
			}
		}
		if (y.e.f.case_(g)) {
			throw new RuntimeException("constraint graph is cyclic!");
		}
		return g;
	}

	/**
	 * Queues each component's first node with a priority, then repeatedly takes the next allowed
	 * node from NodeQueue. Unplaced neighbour components that are still queued learn about the
	 * taken node and get a new priority, and the array is rebuilt in the order taken.
	 */
	private void assignComponentOrder(bh graph) {
		i partial2orig = ae.do_();

		y.d.x compactionNodes = new y.d.x();

		y.d.d constraintGraph = buildConstraintGraph(graph, partial2orig, compactionNodes);

		NodeQueue queue = new NodeQueue(graph, constraintGraph, partial2orig, compactionNodes);

		int curComponentIndex = this.components.length;

		for (int componentIterator = 0; componentIterator < curComponentIndex; componentIterator++) {
			y.d.x component = this.components[componentIterator];

			String componentName = (String) this.componentIds.for_(component.e());

			y.d.x componentList = (y.d.x) this.componentNodes.get(componentName);

			int priority = computeOrderPriority(component.e(), graph, componentList);

			queue.a(component.e(), priority);
		}

		ArrayList placed = new ArrayList();

		y.d.x[] orderedComponents = new y.d.x[curComponentIndex];

		int orderedIndex = 0;

		while (!queue.for_()) {
			y_2 node = queue.do_();
			y.d.x currentComponent = (y.d.x) this.nodeComponentLists.get(node);

			orderedComponents[orderedIndex] = currentComponent;
			orderedIndex++;
			placed.add((String) this.componentIds.for_(node));

			y.d.e nodes = currentComponent.f();
			while (nodes.do_()) {
				y_2 componentNode = nodes.c();
				z partialEdges = componentNode.char_();
				while (partialEdges.do_()) {
					h partialEdge = partialEdges.f();
					y_2 endNode = partialEdge.for_(componentNode);
					String endNodeCompName = (String) this.componentIds.for_(endNode);
					y.d.x endComponent = (y.d.x) this.nodeComponentLists.get(endNode);
					if (!endNodeCompName.equals(REMAIN_LABEL) && !placed.contains(endNodeCompName)
							&& queue.a(endComponent.e())) {
						y.d.x neighborComponent = (y.d.x) this.componentNodes.get(endNodeCompName);

						// The taken node counts as a neighbour from now on, which lowers that
						// component's priority value and moves it earlier.
						neighborComponent.add(componentNode);
						((y.d.a) this.componentEdgeSets.get(endNodeCompName)).add(partialEdge);
						int priority = computeOrderPriority(endComponent.e(), graph, neighborComponent);

						queue.if__3(endComponent.e(), priority);
					}
					partialEdges.if_();
				}
				nodes.if_();
			}
		}
		this.components = orderedComponents;
	}

	/**
	 * Value = factor * case__3 - neighbour count, where factor is 1 without the helper, else its
	 * value + 2. Example: factor 1, case__3 10 and 3 neighbours give 7; NodeQueue takes the lowest
	 * value first.
	 */
	private int computeOrderPriority(y_2 component, bh graph, y.d.x componentList) {
		return (this.nodeAvoidance == null ? 1 : this.nodeAvoidance.a(component) + 2) * graph.case__3()
				- componentList.size();
	}

	/**
	 * Shrinks c by half the component size on each side so the whole component fits, then moves
	 * the point onto the nearest edge or corner when region.a rejects it. Example: c (0, 0, 200,
	 * 100) and r 40 x 20 give (20, 10, 160, 80); point (250, 5) becomes (180, 10).
	 */
	private m clampToBounds(double px, double py, Rectangle2D r, y.b.k c) {
		y.b.k region = new y.b.k(c.f() + r.getWidth() / 2.0D,
				c.g() + r.getHeight() / 2.0D, c.c() - r.getWidth(), c.d()
						- r.getHeight());
		double minX = region.f();
		double minY = region.g();
		double width = region.c();
		double height = region.d();
		if (!region.a(px, py)) {
			if (px <= minX) {
				if (py <= minY) {
					px = minX;
					py = minY;
				} else if (py <= minY + height) {
					px = minX;
				} else if (py > minY + height) {
					px = minX;
					py = minY + height;
				}
			} else if (px <= minX + width) {
				if (py <= minY) {
					py = minY;
				} else if (py > minY + height) {
					py = minY + height;
				}
			} else if (px > minX + width) {
				if (py <= minY) {
					px = minX + width;
					py = minY;
				} else if (py <= minY + height) {
					px = minX + width;
				} else if (py > minY + height) {
					px = minX + width;
					py = minY + height;
				}
			}
		}
		return new m(px, py);
	}

	/**
	 * Splits the nodes with ac.a, skips the first part, and returns the processed nodes of the
	 * first later part that has any; the result is empty when none does.
	 */
	private static y.d.x collectNodeGroup(bh graph, y.d.x componentNodes, i anotherNodeMap) {
		y.d.x nodeGroup = new y.d.x();

		y.d.x[] components = ac.a(graph, componentNodes);

		for (int i0 = 1; i0 < components.length; i0++) {
			if (!nodeGroup.isEmpty()) {
				break;
			}
			y.d.e componentNodeCursor = components[i0].f();
			while (componentNodeCursor.do_()) {
				y_2 componentNode = componentNodeCursor.c();
				if (anotherNodeMap.if_(componentNode)) {
					nodeGroup.add(componentNode);
				}
				componentNodeCursor.if_();
			}
		}
		return nodeGroup;
	}

	/**
	 * Chooses the point an edge end should attach to: first the ak constraint, either the stored
	 * point or the middle of one node side, then the best m_2 candidate, either an offset from the
	 * node centre or a side middle, and otherwise the node centre. The m_2 side codes 1, 2, 8 and
	 * 4 give the same four points as the ak tests, in the same order.
	 */
	private static m computeEdgeEndpoint(h edge, boolean source, bh graph) {
		y_2 endpoint = source ? edge.j() : edge.h();

		ak pc = source ? ak.for_(graph, edge) : ak.if_(graph, edge);
		if (pc != null) {
			if (pc.eX()) {
				return source ? graph.f(edge) : graph.b(edge);
			}

			if (!pc.eZ()) {
				y.b.k nb = graph.long__3(endpoint);
				if (pc.eU()) {
					return new m(nb.f() + nb.c() * 0.5D, nb.g());
				}
				if (pc.eT()) {
					return new m(nb.f() + nb.c() * 0.5D, nb.g() + nb.d());
				}

				if (pc.eW()) {
					return new m(nb.f(), nb.g() + nb.d() * 0.5D);
				}

				if (pc.eV()) {
					return new m(nb.f() + nb.c(), nb.g() + nb.d() * 0.5D);
				}
			}
		}
		m_2 pc1 = findEdgeSidePort(edge, source, graph);
		if (pc1 != null) {
			if (pc1.a()) {
				m pt = graph.c(endpoint);
				return new m(pt.a() + pc1.if_(), pt.if_() + pc1.int_());
			}
			if (!pc1.a(255)) {
				y.b.k nb = graph.long__3(endpoint);
				if (pc1.do_() == 1) {
					return new m(nb.f() + nb.c() * 0.5D, nb.g());
				}
				if (pc1.do_() == 2) {
					return new m(nb.f() + nb.c() * 0.5D, nb.g() + nb.d());
				}

				if (pc1.do_() == 8) {
					return new m(nb.f(), nb.g() + nb.d() * 0.5D);
				}

				if (pc1.do_() == 4) {
					return new m(nb.f() + nb.c(), nb.g() + nb.d() * 0.5D);
				}
			}
		}

		return graph.c(endpoint);
	}

	/**
	 * Picks the candidate with the lowest new_(). On a tie it moves to a candidate whose a() is
	 * false when the current one's is true, or to one whose a(255) is true when the current one's
	 * is false. A winner with a(255) true and a() false is dropped and null is returned.
	 */
	private static m_2 findEdgeSidePort(h edge, boolean source, bh graph) {
		y.d.k portDP = source ? graph.if__2(m_2.do_) : graph.if__2(m_2.try_);
		if (portDP == null) {
			return null;
		}
		Collection edgePorts = (Collection) portDP.for_(edge);
		if ((edgePorts != null) && (!edgePorts.isEmpty())) {
			Iterator pIt = edgePorts.iterator();
			m_2 result = (m_2) pIt.next();
			double resultDist = result.new_();

			// cheapest candidate; on ties fixed ports win over any-side ports
			while (pIt.hasNext()) {
				m_2 current = (m_2) pIt.next();
				double currentDist = current.new_();
				if (!(currentDist < resultDist)
						&& ((currentDist != resultDist) || (!result.a()) || (current.a()))
						&& ((currentDist != resultDist) || (result.a(255)) || (!current.a(255))))
					continue;
				result = current;
				resultDist = currentDist;
			}
			if (result.a(255) && !result.a()) {
				return null;
			}
			return result;
		}

		return null;
	}

	/**
	 * Each connecting edge adds the centre plus the vector from its inside end to its outside end,
	 * and the sum is averaged. Example: centre (0, 0), inside end (10, 0) and outside end (110,
	 * 40) give (100, 40). Callers use it only when the neighbour list is non-empty, which also
	 * keeps the edge set non-empty.
	 */
	private m computeEdgeBasedPosition(y.d.x component, y.d.a connectingEdges, m center, bh graph) {
		String componentName = (String) this.componentIds.for_(component.e());
		double xSum = 0.0D;
		double ySum = 0.0D;
		z edges = connectingEdges.c();
		while (edges.do_()) {
			h edge = edges.f();
			m sourcePoint = computeEdgeEndpoint(edge, true, graph);
			m targetPoint = computeEdgeEndpoint(edge, false, graph);
			boolean sourceInside = componentName.equals(this.componentIds.for_(edge.j()));
			double xDelta = sourceInside ? targetPoint.a - sourcePoint.a : sourcePoint.a - targetPoint.a;
			double yDelta = sourceInside ? targetPoint.for_ - sourcePoint.for_ : sourcePoint.for_ - targetPoint.for_;
			xSum += center.a() + xDelta;
			ySum += center.if_() + yDelta;
			edges.if_();
		}
		int edgeCount = connectingEdges.size();
		return new m(xSum / edgeCount, ySum / edgeCount);
	}

	/**
	 * Decides where a component's centre should go. Without useNeighbours it stays put; an
	 * enclosing component goes to its neighbours' mean, any other to the edge-based estimate; with
	 * no neighbours it goes to the processed nodes found by collectNodeGroup, else lastAnchor,
	 * else the origin. The target is clamped into the region and may then be replaced by the best
	 * candidate, whose result becomes lastAnchor.
	 */
	private m computeComponentPosition(bh graph, y.d.x occupiedNodes, i processedNodes, y.d.x component,
			f constraints, boolean useNeighbours, i sizeMap) {
		String componentName = (String) this.componentIds.for_(component.e());
		y.d.x neighbours = (y.d.x) this.componentNodes.get(componentName);
		Rectangle2D bounds = getComponentBounds(graph, component);
		m center = new m(bounds.getCenterX(), bounds.getCenterY());
		double xPos = 0.0D;
		double yPos = 0.0D;
		if (useNeighbours) {
			if (neighbours.size() > 0) {
				if (this.movedNodes.if_(component.e())) {
					y.d.e cursor = neighbours.f();
					while (cursor.do_()) {
						y_2 neighbour = cursor.c();
						xPos += graph.f(neighbour);
						yPos += graph.b(neighbour);
						cursor.if_();
					}
					xPos /= (double) neighbours.size();
					yPos /= (double) neighbours.size();
				} else {
					m position = computeEdgeBasedPosition(component, (y.d.a) this.componentEdgeSets.get(componentName),
							center, graph);
					xPos = position.a();
					yPos = position.if_();
				}
			} else {
				y.d.x group = collectNodeGroup(graph, component, processedNodes);
				if (group.isEmpty()) {
					xPos = this.lastAnchor != null ? this.lastAnchor.a : 0.0D;
					yPos = this.lastAnchor != null ? this.lastAnchor.for_ : 0.0D;
				} else {
					y.d.e cursor = group.f();
					while (cursor.do_()) {
						y_2 member = cursor.c();
						xPos += graph.f(member);
						yPos += graph.b(member);
						cursor.if_();
					}
					xPos /= (double) group.size();
					yPos /= (double) group.size();
				}
			}
		} else {
			xPos = bounds.getCenterX();
			yPos = bounds.getCenterY();
		}
		if (constraints != null && constraints.for_ != null) {
			m clamped = clampToBounds(xPos, yPos, bounds, constraints.for_);
			xPos = clamped.a();
			yPos = clamped.if_();
		}
		if (this.hasRouteStyle) {
			y.c.i.c placer = new y.c.i.c();
			placer.a(this.routeSpacing);
			SortedSet candidates = placer.a(graph, component, occupiedNodes, processedNodes, this.componentSourceEdges,
					new m(xPos, yPos), getAvoidOverlap(), constraints, this.movedNodes, sizeMap);
			this.sortedPlacements.put(component, candidates);
			// Only the y value of the best candidate is taken; it is clamped again so the
			// component's height stays inside the region.
			if (candidates.size() > 0) {
				y.b.g best = (y.b.g) candidates.iterator().next();
				if (best != null) {
					yPos = best.byte_().if_();
					if (constraints != null && constraints.for_ != null) {
						double minY = constraints.for_.f + bounds.getHeight() / 2.0D;
						double maxY = constraints.for_.f + constraints.for_.b - bounds.getHeight() / 2.0D;
						if (minY > yPos) {
							yPos = minY;
						} else if (maxY < yPos) {
							yPos = maxY;
						}
					}
				}
			}
		} else if (getAvoidOverlap()) {
			m target = new m(xPos, yPos);
			y.c.i.c.a region;
			if (constraints != null && constraints.for_ != null) {
				region = new y.c.i.c.a(constraints.for_.f(), constraints.for_.g(), constraints.for_.c(),
						constraints.for_.d(), target);
			} else {
				// Without a region, a search window from -10000 to 20000 on both axes, centred
				// around the origin.
				region = new y.c.i.c.a(-10000.0D, -10000.0D, 30000.0D, 30000.0D, target);
			}
			SortedSet candidates = y.c.i.e.a(graph, occupiedNodes, component, region, target, false,
					Math.max(this.nodeSpacing, this.routeSpacing));
			this.sortedPlacements.put(component, candidates);
		}
		this.lastAnchor = new m(xPos, yPos);
		return this.lastAnchor;
	}

	/**
	 * Distance between two end-node boxes along g/d, or 0 when they overlap. Example: source g 0,
	 * d 30 and target g 80 give 50.
	 */
	private static double computeVerticalGap(h edge, bh graph) {
		y.b.k nbSource = graph.long__3(edge.j());
		y.b.k nbTarget = graph.long__3(edge.h());
		if (nbSource.g() + nbSource.d() < nbTarget.g())
			return nbTarget.g() - (nbSource.g() + nbSource.d());
		if (nbTarget.g() + nbTarget.d() < nbSource.g()) {
			return nbSource.g() - (nbTarget.g() + nbTarget.d());
		}

		return 0.0D;
	}

	/**
	 * Both hooks share routeEdgeList; subclasses may override them to route the two edge groups
	 * differently.
	 */
	protected void routeDirectEdges(bh graph, y.d.a directEdges) {
		routeEdgeList(graph, directEdges.c());
	}

	protected void routeReverseEdges(bh graph, y.d.a partialEdges) {
		routeEdgeList(graph, partialEdges.c());
	}

	/**
	 * Marks the given edges in a fresh map, registers it under the route key while keeping any
	 * earlier provider for restoring afterwards, and routes according to layoutMode. With the
	 * default MODE_FIXED (1) this calls applyEdgeRoutes; a custom router set through
	 * setEdgeLayoutStyle always goes through refreshEdgeRoutes.
	 */
	private void routeEdgeList(bh graph, z edges) {
		j edgeList = graph.t();
		while (edges.do_()) {
			edgeList.a(edges.f(), true);
			edges.if_();
		}
		String edgeRouteMapKey = "y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY";

		y.d.k edgeLayout = graph.if__2(edgeRouteMapKey);

		graph.a(edgeRouteMapKey, edgeList);
		if (this.edgeStyleChanged) {
			refreshEdgeRoutes(graph);
		} else if ((this.layoutMode == STYLE_POLYLINE) || (this.layoutMode == STYLE_SPLINE)) {
			applyEdgeStyle(graph, edgeList);
		} else if (this.layoutMode == STYLE_ORTHOGONAL) {
			applyEdgeRoutes(graph);
		} else if (this.layoutMode == STYLE_NONE) {
			routeEdgesWithStyle(graph, edgeList);
		} else if (this.layoutMode == STYLE_STRAIGHT) {
			routeWithPorts(graph, edgeList);
		}

		graph.int__4(edgeRouteMapKey);
		if (edgeLayout != null) {
			graph.a(edgeRouteMapKey, edgeLayout);
		}
		graph.a(edgeList);
	}

	/**
	 * Counts the edges the map accepts and those whose segments are all axis parallel or at 45
	 * degrees within EPSILON. True if all are uniform, or if the uniform ones outnumber both the
	 * two-point bundles and half the edges. Example: 10 edges, 6 uniform, 3 two-point give true,
	 * since 6 > 3 and 6 > 5.
	 */
	private static boolean hasUniformRoutes(bh graph, y.d.k edgeMap) {
		int edgeCount = 0;
		int uniformCount = 0;
		int onePointCount = 0;

		z edges = graph.int__3();
		while (edges.do_()) {
			h edge = edges.f();
			if ((edgeMap == null) || (edgeMap.if_(edge))) {
				edgeCount++;
				boolean uniform = true;
				w bundle = graph.g(edge);
				if (bundle.char_() == 2) {
					onePointCount++;
				}
				// a segment is uniform if it is axis parallel or diagonal
				y.b.f points = bundle.for_();
				while (points.do_()) {
					y.b.g segment = points.char_();
					double xDist = Math.abs(segment.try_());
					double yDist = Math.abs(segment.case_());
					// A segment with try_ 30 and case_ 30 counts as uniform, while 30 and 10
					// differ by more than EPSILON on both tests and make the edge non-uniform.
					if ((xDist > EPSILON) && (yDist > EPSILON)
							&& (Math.abs(xDist - yDist) > EPSILON)) {
						uniform = false;
						break;
					}
					points.if_();
				}
				if (uniform)
					uniformCount++;
			}
			edges.if_();
		}
		return (uniformCount == edgeCount)
				|| ((uniformCount > onePointCount) && (uniformCount > HALF * edgeCount));
	}

	/**
	 * Used for layoutMode 2, whose router is null. Existing routes of unflagged edges decide: if
	 * a5.if_ or hasUniformRoutes accepts them a ba router is used, else PartialRouteStyle. The
	 * previous router, possibly null, is put back afterwards.
	 */
	private void routeEdgesWithStyle(bh graph, j affectedEdges) {
		an currentRouter = this.edgeLayoutStyle;

		final y.d.k node2IsPartial = graph.if__2(partialNodesKey);
		final y.d.k edge2IsPartial = graph.if__2(partialEdgesKey);

		y.a.d excludeFilter = new y.a.d() {
			public boolean if_(Object obj) {
				h edge = (h) obj;
				if (node2IsPartial != null && (node2IsPartial.if_(edge.j()) || node2IsPartial.if_(edge.h()))
						|| edge2IsPartial != null && edge2IsPartial.if_(edge)) {
					return false;
				}
				return true;
			}
		};
		boolean uniformRoutes = a5.if_(graph, excludeFilter);
		if ((uniformRoutes) || (hasUniformRoutes(graph, excludeFilter))) {
			ba layouter = new ba();

			layouter.i("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
			// bl is set only when a5.if_ rejected the routes and hasUniformRoutes alone accepted
			// them.
			layouter.bl(!uniformRoutes);

			this.edgeLayoutStyle = layouter;

			applyEdgeStyle(graph, affectedEdges);
			this.edgeLayoutStyle = currentRouter;
		} else {
			PartialRouteStyle layouter = new PartialRouteStyle();

			layouter.n("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");

			this.edgeLayoutStyle = layouter;

			applyEdgeRoutes(graph);

			this.edgeLayoutStyle = currentRouter;
		}
	}

	/**
	 * Assumes the router is a ba, since it is cast without a check. With an explicit route style,
	 * temporary port providers give selected edges with a large enough gap ak.case_ values 2 and 1
	 * by the order of their end nodes' graph.b; the original providers are restored afterwards.
	 */
	private void applyEdgeStyle(bh graph, j edgeList) {
		configureSettings(this.edgeLayoutStyle);

		y.d.k oldSourcePortDP = graph.if__2(l_2.k0);
		y.d.k oldTargetPortDP = graph.if__2(l_2.k1);

		if (this.hasRouteStyle) {
			i sourcePortDP = ae.do_();
			i targetPortDP = ae.do_();

			graph.a(l_2.k0, sourcePortDP);
			graph.a(l_2.k1, targetPortDP);

			// vertically separated end nodes get top/bottom port constraints
			z edges = graph.int__3();
			while (edges.do_()) {
				h edge = edges.f();

				aw nodeStyle = ((ba) this.edgeLayoutStyle).h0();

				// Example: h0 values 10 and 5 give a required gap of 20; a gap of 15 leaves the
				// edge without port constraints.
				double nodeMargin = nodeStyle.int_() + nodeStyle.try_() + 5.0D;

				if ((edgeList.if_(edge)) && (computeVerticalGap(edge, graph) >= nodeMargin)) {
					if (graph.b(edge.j()) < graph.b(edge.h())) {
						sourcePortDP.a(edge, ak.case_((byte) 2));
						targetPortDP.a(edge, ak.case_((byte) 1));
					} else {
						sourcePortDP.a(edge, ak.case_((byte) 1));
						targetPortDP.a(edge, ak.case_((byte) 2));
					}
				}

				edges.if_();
			}
		}
		((ba) this.edgeLayoutStyle).n((byte) 2);

		this.edgeLayoutStyle.if_(graph);
		if (this.hasRouteStyle) {
			graph.int__4(l_2.k0);
			if (oldSourcePortDP != null) {
				graph.a(l_2.k0, oldSourcePortDP);
			}
			graph.int__4(l_2.k1);
			if (oldTargetPortDP != null)
				graph.a(l_2.k1, oldTargetPortDP);
		}
	}

	/**
	 * refreshEdgeRoutes and applyEdgeRoutes share one body; both require a non-null router.
	 */
	private void refreshEdgeRoutes(bh graph) {
		configureSettings(this.edgeLayoutStyle);

		this.edgeLayoutStyle.if_(graph);
	}

	private void applyEdgeRoutes(bh graph) {
		configureSettings(this.edgeLayoutStyle);

		this.edgeLayoutStyle.if_(graph);
	}

	/**
	 * Registers the marked edges under a_2.oa while the router runs and puts back any earlier
	 * provider, the same save and restore used for the route key.
	 */
	private void routeWithPorts(bh graph, y.d.k edgeList) {
		y.d.k affectedEdgesDP = graph.if__2(a_2.oa);
		graph.a(a_2.oa, edgeList);

		configureSettings(this.edgeLayoutStyle);

		this.edgeLayoutStyle.if_(graph);
		graph.int__4(a_2.oa);
		if (affectedEdgesDP != null)
			graph.a(a_2.oa, affectedEdgesDP);
	}

	/**
	 * Skipped for a router set through setEdgeLayoutStyle. A ba gets S(4.0), bl on only in spline
	 * mode, and its h0 style gets if_(5.0) plus 1 with an explicit route style or 0 without.
	 */
	protected void configureSettings(an routeStyle) {
		if (this.edgeStyleChanged) {
			return;
		}
		if ((routeStyle instanceof ba)) {
			ba routeOptions = (ba) routeStyle;
			routeOptions.S(4.0D);

			routeOptions.bl(this.layoutMode == STYLE_SPLINE);

			aw routingStyle = routeOptions.h0();
			routingStyle.if_(5.0D);

			routingStyle.a(this.hasRouteStyle ? (byte) 1 : (byte) 0);
		}
	}

	private Rectangle2D getComponentBounds(bh graph, y.d.x component) {
		return a5.a(graph, component.f());
	}

	/**
	 * Edges whose two ends have different non-null l objects under a6.do_ go to the y.a.x, so the
	 * component split in buildComponents does not follow them; without the provider nothing is
	 * added.
	 */
	private void addCrossingEdges(bh graph, y.a.x splitter) {
		y.d.k arrangeDP = graph.if__2(a6.do_);
		if (arrangeDP == null) {
			return;
		}

		z edges = graph.int__3();
		while (edges.do_()) {
			h edge = edges.f();

			l refPairs = (l) arrangeDP.for_(edge.j());
			l otherPairs = (l) arrangeDP.for_(edge.h());

			if ((refPairs != null) && (otherPairs != null) && (!refPairs.equals(otherPairs))) {
				splitter.do_(edge);
			}

			edges.if_();
		}
	}

	/**
	 * For each enclosing node, the edges from partialGraph.try_, partialGraph.int__2 and the node
	 * itself whose n() is non-null go to the y.a.x before components are computed.
	 */
	private void addNodeEdgeBends(bh graph, y.a.x splitter) {
		y.d.e nodes = graph.b();
		while (nodes.do_()) {
			y_2 node = nodes.c();
			if (this.partialGraph.do__2(node)) {
				// hide the group's edges that are still part of the graph
				z remNeighbourEdges = this.partialGraph.try_(node).c();
				while (remNeighbourEdges.do_()) {
					h edge = remNeighbourEdges.f();
					if (edge.n() != null) {
						splitter.do_(edge);
					}
					remNeighbourEdges.if_();
				}
				remNeighbourEdges = this.partialGraph.int__2(node).c();
				while (remNeighbourEdges.do_()) {
					h edge = remNeighbourEdges.f();
					if (edge.n() != null) {
						splitter.do_(edge);
					}
					remNeighbourEdges.if_();
				}
				remNeighbourEdges = node.char_();
				while (remNeighbourEdges.do_()) {
					h edge = remNeighbourEdges.f();
					if (edge.n() != null) {
						splitter.do_(edge);
					}
					remNeighbourEdges.if_();
				}
			}

			nodes.if_();
		}
	}

	/**
	 * Does nothing when either point is missing or the anchor has not moved; otherwise applies the
	 * same offset to all nodes through a5.a.
	 */
	private void snapPartialNode(bh graph, m newPos) {
		if ((this.anchorNode != null) && (newPos != null)) {
			m partialLoc = graph.c(this.anchorNode);

			if ((partialLoc.a() != newPos.a()) || (partialLoc.if_() != newPos.if_())) {
				double xChange = -(partialLoc.a() - newPos.a());

				double yChange = -(partialLoc.if_() - newPos.if_());

				a5.a(graph, graph.b(), xChange, yChange);
			}
		}
	}

	/**
	 * Ranks the nodes with n.a, sorts the partial nodes by rank and renumbers the ranks in steps
	 * of one; each rank becomes one component. Example: ranks 0, 0, 3, 7, 7 become 0, 0, 1, 2, 2,
	 * giving three lists. An empty or null list gives an empty array.
	 */
	private static y.d.x[] splitComponentsByOrder(y.d.d topology, y.d.x components) {
		if ((components == null) || (components.isEmpty()))
			return new y.d.x[0];
		i ranks = topology.f();

		n.a(topology, ranks, false, 1, topology.new__3(), null);
		y_2[] components_arr = components.h();

		Arrays.sort(components_arr, y.a.w.a(ranks));

		int rank = ranks.a(components_arr[0]);
		int index = 0;

		// renumber the ranks consecutively
		for (int componentIterator = 0; componentIterator < components_arr.length; componentIterator++) {
			y_2 node = components_arr[componentIterator];

			int currentRank = ranks.a(node);
			if (currentRank != rank) {
				rank = currentRank;
				index++;
			}
			ranks.a(node, index);
		}
		y.d.x[] result = new y.d.x[index + 1];

		for (int componentIterator = 0; componentIterator < result.length; componentIterator++) {
			result[componentIterator] = new y.d.x();
		}
		for (int componentIterator = 0; componentIterator < components_arr.length; componentIterator++) {
			y_2 node = components_arr[componentIterator];
			result[ranks.a(node)].add(node);
		}
		// Releases the rank map created by topology.f once the lists are built.
		topology.a(ranks);
		return result;
	}

	/**
	 * Key used in buildComponents to group nodes by enclosing node and assignment value; equality
	 * and hash cover both fields and treat null as its own value.
	 */
	private class NodeKey {
		private final Object nodeRef;
		private final Object payload;

		private NodeKey(Object obj, Object payload) {
			this.nodeRef = obj;
			this.payload = payload;
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if ((obj == null) || (getClass() != obj.getClass()))
				return false;

			NodeKey nodeKey = (NodeKey) obj;

			if (this.payload != null ? !this.payload.equals(nodeKey.payload) : nodeKey.payload != null)
				return false;
			return this.nodeRef != null ? this.nodeRef.equals(nodeKey.nodeRef) : nodeKey.nodeRef == null;
		}

		public int hashCode() {
			int result = this.nodeRef != null ? this.nodeRef.hashCode() : 0;
			result = 31 * result + (this.payload != null ? this.payload.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Accepts objects that allowedNodes accepts and that are not in partialGraph.case_ of the base
	 * node, so compaction of an enclosing component ignores the nodes listed for it.
	 */
	class ExcludingRegionFilter extends y.a.d {
		private i excludedNodes;
		private y.d.k allowedNodes;

		ExcludingRegionFilter(y_2 baseNode, y.d.k allowedNodes) {
			super();
			this.allowedNodes = allowedNodes;
			this.excludedNodes = ae.do_();
			y.d.e ncursor = PartialLayouter.this.partialGraph.case_(baseNode).f();
			while (ncursor.do_()) {
				y_2 node = ncursor.c();

				this.excludedNodes.a(node, true);
				ncursor.if_();
			}
		}

		public boolean if_(Object object) {
			return (this.allowedNodes.if_(object)) && (!this.excludedNodes.if_(object));
		}
	}

	/**
	 * Priority queue over component first nodes that also respects the constraint graph. A node
	 * may be taken only if its constraint node from parents is missing or has b() == 0. Taking it
	 * removes that constraint node, which can free others; among allowed nodes the lowest rank
	 * wins, and ties go to the larger d * k product.
	 */
	static class NodeQueue implements y.a.a.g {
		private bh graphView;
		private y.d.d graph;
		private y.d.x queuedNodes;
		private i ranks;
		private i parents;
		private y.d.x nodeList;

		NodeQueue(bh graphView, y.d.d graph, i partial2orig, y.d.x nodes) {
			this.graphView = graphView;
			this.graph = graph;
			this.parents = partial2orig;

			this.queuedNodes = new y.d.x();

			this.ranks = ae.do_();
			this.nodeList = nodes;

			// Sorts the compaction nodes by NodeOrderComparator order, which throws for a cyclic
			// graph.
			nodes.a(new NodeOrderComparator(graph));
		}

		public boolean for_() {
			return this.queuedNodes.isEmpty();
		}

		public boolean a(y_2 node) {
			return this.queuedNodes.contains(node);
		}

		public void a(y_2 node, int priority) {
			this.queuedNodes.add(node);

			this.ranks.a(node, priority);
		}

		/**
		 * Before choosing, removes every listed constraint node with b() == 0 from the list and
		 * the graph. Throws when queued nodes remain but none is allowed.
		 */
		public y_2 if__2() {
			if (for_()) {
				return null;
			}
			// drop constraint nodes that no longer have predecessors
			y.d.e missingNodes = this.nodeList.f();
			while (missingNodes.do_()) {
				y_2 node = missingNodes.c();
				if (node.b() == 0) {
					this.nodeList.if__7(missingNodes);
					this.graph.if__3(node);
				}
				missingNodes.if_();
			}
			int nextRank = Integer.MAX_VALUE;

			y_2 result = null;
			double lowestPriority = 0.0D;

			y.d.e complete = this.queuedNodes.f();
			while (complete.do_()) {
				y_2 potentialNext = complete.c();
				double nodePriority = this.graphView.d(potentialNext) * this.graphView.k(potentialNext);

				int nodeRank = if_(potentialNext);
				y_2 nodeParent = (y_2) this.parents.for_(potentialNext);

				if (((nodeParent == null) || (nodeParent.b() == 0))
						&& ((nextRank > nodeRank) || ((nextRank == nodeRank) && (nodePriority > lowestPriority)))) {
					nextRank = nodeRank;

					result = potentialNext;

					lowestPriority = nodePriority;
				}
				complete.if_();
			}
			if (result == null) {
				throw new RuntimeException("Found no valid element!");
			}
			return result;
		}

		/**
		 * Picks with if__2, then drops the node from the queue and its constraint node from the
		 * graph.
		 */
		public y_2 do_() {
			y_2 nextNode = if__2();

			this.queuedNodes.remove(nextNode);
			y_2 nodeParent = (y_2) this.parents.for_(nextNode);
			this.graph.if__3(nodeParent);
			return nextNode;
		}

		public void if__3(y_2 node, int newRank) {
			this.ranks.a(node, newRank);
		}

		/**
		 * Clears the queue and starts a fresh rank map; int_ does the same.
		 */
		public void a() {
			this.queuedNodes.clear();

			this.ranks = ae.do_();
		}

		public int if_(y_2 node) {
			return this.ranks.a(node);
		}

		public void int_() {
			a();
		}
	}

	/**
	 * Compares nodes by the positions y.e.a.for_ writes into an array indexed by node.e(); the
	 * constructor throws for a cyclic graph.
	 */
	static class NodeOrderComparator implements Comparator {
		int[] nodeOrder;

		NodeOrderComparator(y.d.d graph) {
			if (y.e.f.case_(graph)) {
				throw new RuntimeException("Found cycle in constraint graph!");
			}
			this.nodeOrder = new int[graph.o()];
			y.e.a.for_(graph, this.nodeOrder);
		}

		public int compare(Object obj1, Object obj2) {
			y_2 node1 = (y_2) obj1;
			y_2 node2 = (y_2) obj2;

			return y.a.w.a(this.nodeOrder[node1.e()], this.nodeOrder[node2.e()]);
		}
	}

	/**
	 * Router used for orthogonal routing. It defaults to t(STYLE_NONE) and, when the jd() provider
	 * is missing and the style is still 2, runs once with t(STYLE_POLYLINE) before restoring the
	 * stored value.
	 */
	public static class PartialRouteStyle extends y.c.m.k {
		public PartialRouteStyle() {
			t(STYLE_NONE);
		}

		public void if_(bh graph) {
			byte routeStyle = je();
			if ((graph.if__2(jd()) == null)
					&& (je() == 2)) {
				t(STYLE_POLYLINE);
			}
			super.if_(graph);
			t(routeStyle);
		}
	}
}
