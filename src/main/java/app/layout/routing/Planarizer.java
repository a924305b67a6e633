package app.layout.routing;

import java.util.ArrayList;

import y.layout.Bend;
import y.layout.Point;
import y.layout.PointMap;
import y.util.NodeWeighter;
import y.util.Printer;

/**
 * Orders the nodes of the context graph, finds the edges hidden for that order, then gives every
 * node a fixed order of its incident edges. The getters below work only once apply has run.
 */
public class Planarizer implements NodeProcessor {

    // different edge comparators...
    protected IndexComparator indexComparator;
    protected AdjacencyComparator adjacencyComparator;
    protected OrderComparator orderComparator;

    // context of the hierarchical layout...
    protected LayoutContext hierarchy;
    // graph under consideration...
    protected y.graph.Graph graph;
    // status flag...
    protected boolean planarized;
    // computes valid layering for a graph...
    protected LayerAssigner layerAssigner;
    // node weights for edge routing...
    protected NodeWeighter nodeWeighter;
    // edge whose handle is handed to the layout context...
    protected y.graph.Edge firstEdge = null;
    // first node with incident edges in the computed order...
    protected y.graph.Node sourceNode = null;
    // edges hidden during planarization...
    protected y.graph.EdgeList hiddenEdges;
    // top node after layering...
    protected y.graph.Node topNode = null;
    // bottom node after layering...
    protected y.graph.Node bottomNode = null;
    // setting for the incremental layering strategy...
    private int searchLimit = 50;
    // setting for the computation of layer assignment...
    private boolean incremental;

    /**
     * Creates a new Planarizer instance.
     */
    public Planarizer() {
	planarized = false;
	adjacencyComparator = new AdjacencyComparator();
	orderComparator = new OrderComparator();
	indexComparator = new IndexComparator();
	layerAssigner = new LayerAssigner();
	// Every node is given the same weight of 1 for the router.
	nodeWeighter = new NodeWeighter() {
		public int weight(Object node) {
		    return 1;
		}
	    };
    }

    /**
     *  Specifies whether incremental layer assignment shall be performend or not.
     */
    public void setIncremental(boolean incremental) {
	this.incremental = incremental;
    }

    /**
     *  Indicates whether incremental layer assignment id enabled or not.
     */
    public boolean isIncremental() {
	return this.incremental;
    }

    /**
     *  Specifies the number of permutations that will be tested
     *  during incremental layer assignment.
     */
    public void setSearchLimit(int searchLimit) {
	this.searchLimit = searchLimit;
    }

    /**
     *  Returns the number of tested permutations during incremental layering.
     */
    public int getSearchLimit() {
	return this.searchLimit;
    }

    /**
     *  Returns the edges that have been hidden during planarization.
     *
     *  @return an instance of class y.graph.EdgeList
     */
    public y.graph.EdgeList getNodes() {
	// Throws until apply has run at least once; an empty graph still yields an empty list here.
	if (planarized) {
	    return hiddenEdges;
	}
	throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
    }

    /**
     *  Returns the first node of the computed node order.
     *
     *  @return an instance of class y.graph.Node
     */
    public y.graph.Node getTopNode() {
	// After an apply on an empty graph this returns whatever an earlier run left, or null.
	if (planarized) {
	    return topNode;
	}
	throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }

    /**
     *  Returns the last node of the computed node order.
     *
     *  @return an instance of class y.graph.Node
     */
    public y.graph.Node getBottomNode() {
	if (planarized) {
	    return bottomNode;
	}
	throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
    }

    /**
     *  Receives hierarchical layout context and converts graph to an upwards drawing.
     */
    public void apply(final LayoutContext hierarchy) {
	this.hierarchy = hierarchy;
	this.graph = hierarchy.getGraph();

	// never try an empty graph...
	if ((graph.nodeCount() == 0) || (graph.edgeCount() == 0)) {
	    // An empty list and the flag are set so the getters work without a layering; topNode,
	    // bottomNode and sourceNode keep their earlier values.
	    hiddenEdges = new y.graph.EdgeList();
	    planarized = true;
	    return;
	}

	// initialize the layering algorithm...
	layerAssigner.initialize(graph);
	// Random choice among tied candidates is used only in incremental mode, where several orders
	// are compared.
	layerAssigner.setRandomized(incremental);

	// temporary index values...
	int[] indices = new int[graph.nodeArraySize()];

	// prepare edge routing...
	PathRouter router = new PathRouter(graph, nodeWeighter);

	// compute the node order...
	y.graph.EdgeList2 nodes = partitionEdges(indices, router);

	// find the hidden edges...
	router.route(nodes, indices);
	// Replaces the list left by the last search round with the edges hidden for the kept order.
	hiddenEdges = router.getUsedEdges();

	// find incident edges to nodes...
	y.graph.NodeMap topMap = graph.createNodeMap();
	y.graph.NodeMap bottomMap = graph.createNodeMap();
	// Both maps hold at most one edge per node and null elsewhere, so routeEdges can test for
	// null.
	collectNodeEdges(topMap, bottomMap, nodes);

	// route hidden edges and mirror existing ones...
	routeEdges(new y.graph.EdgeList(router.getFirstPath().iterator()), new y.graph.EdgeList(router.getSecondPath().iterator()), topMap, bottomMap, indices);

	// dispose additional data structures...
	graph.disposeNodeMap(topMap);
	graph.disposeNodeMap(bottomMap);

	// reset hierarchy context...
	hierarchy.reset();
	// firstEdge stays null when sourceNode got no qualifying edge in routeEdges; a new edge is
	// then created so the context always gets a handle. It is never cleared, so a later call keeps
	// the edge from an earlier one.
	if (firstEdge == null) {
	    firstEdge = graph.createEdge();
	}
	hierarchy.setHandle(hierarchy.getHandle(firstEdge));
	// Set before postProcess so overrides may call the getters.
	planarized = true;

	// runs optional post processing...
	postProcess();
    }

    /**
     *  Overwritte this method to allow permormance of additional processing
     */
    public void postProcess() {
    }

    /**
     *  Computes an order of the nodes and assigns the resulting index to every node.
     *  In incremental mode, the order with the fewest hidden edges found within the
     *  search limit is kept.
     *
     *  @param indices receives the index of every node
     *  @param router computes the hidden edges of an order
     *  @return the ordered nodes
     */
    protected y.graph.EdgeList2 partitionEdges(int[] indices, PathRouter router) {
	y.graph.EdgeList2 result = new y.graph.EdgeList2();
	if (incremental) {
	    y.graph.EdgeList2 temp = null;
	    // Fewest hidden edges seen so far; reaching 0 ends the search, since no order can do
	    // better.
	    int optimation = Integer.MAX_VALUE;
	    for (int i = 0; i < searchLimit; i++) {
		if (optimation <= 0) {
		    break;
		}

		// assign layer based on order...
		layerAssigner.assignLayers(result);
		// Indices start at 1 and follow the current order; e.g. the order a, b, c gives 1, 2, 3.
		int index = 1;
		y.graph.NodeCursor c1 = result.nodeCursor();
		while (c1.valid()) {
		    indices[c1.node().index()] = index++;
		    c1.next();
		}

		// find the hidden edges...
		router.route(result, indices);
		hiddenEdges = router.getUsedEdges();
		// The strict comparison keeps the earliest order among ties.
		if (optimation > hiddenEdges.size()) {
		    optimation = hiddenEdges.size();

		    // keep the current permutation...
		    temp = new y.graph.EdgeList2();
		    y.graph.NodeCursor c2 = result.nodeCursor();
		    while (c2.valid()) {
			temp.addNode(c2.node());
			c2.next();
		    }
		}

		// clear hidden edges from graph...
		y.graph.EdgeCursor c2 = hiddenEdges.cursor();
		// Each round removes its hidden edges from the graph, so later rounds order and route only
		// the edges that remain.
		while (c2.valid()) {
		    graph.removeEdge(c2.edge());
		    c2.next();
		}
	    }
	    // Incremental mode needs a search limit of at least 1 for any order to be kept.
	    result = temp;
	} else {
	    layerAssigner.assignLayers(result);
	}

	// assign indices according to current node permutation...
	int index = 1;
	// Rebuilt because the last search round may have left the indices of a different order.
	y.graph.NodeCursor c1 = result.nodeCursor();
	while (c1.valid()) {
	    indices[c1.node().index()] = index++;
	    c1.next();
	}

	// extract covering nodes...
	c1 = result.nodeCursor();
	// The order holds every node and the graph has at least one here, so both ends exist.
	c1.toFirst();
	topNode = c1.node();
	c1.toLast();
	bottomNode = c1.node();

	// find the first node with incident edges...
	c1 = result.nodeCursor();
	// Isolated nodes at the front of the order are skipped; if every node is isolated, sourceNode
	// keeps its earlier value.
	while (c1.valid()) {
	    y.graph.Node node = c1.node();
	    if (node.degree() != 0) {
		sourceNode = node;
		break;
	    }
	    c1.next();
	}
	return result;
    }

    /**
     *  Computes incidence relation between top and bottom covering nodes to
     *  the nodes of the original graph.
     *
     *  @param topeges receives the edge to the preceding node for every node
     *  @param bottomEdges receives the edge to the succeeding node for every node
     *  @param nodes the ordered nodes
     */
    protected void collectNodeEdges(y.graph.NodeMap topeges, y.graph.NodeMap bottomEdges, y.graph.EdgeList2 nodes) {

	// initialize node maps...
	y.graph.NodeCursor c = nodes.nodeCursor();
	while (c.valid()) {
	    y.graph.Node node = c.node();
	    // Reset first so nodes without a matching edge read back as null.
	    topeges.set(node, null); // reset...
	    bottomEdges.set(node, null); // reset..
	    c.next();
	}

	// compute covering edges for all nodes...
	c = nodes.nodeCursor();
	while (c.valid()) {
	    y.graph.Node node = c.node();
	    y.graph.Handle handle = nodes.nodeHandle(node);
	    y.graph.EdgeCursor ec = c.node().edges();
	    while (ec.valid()) {
		y.graph.Edge edge = ec.edge();
		y.graph.Node opp = edge.opposite(node);
		// The top test wins over the bottom test for the same edge; with several matching edges
		// the last one seen is kept. The first node never gets a top edge, the last never a bottom
		// edge.
		if ((node != (y.graph.Node) nodes.topNode()) && (opp == (y.graph.Node) nodes.topChain(handle).node())) {
		    // collect top edges...
		    topeges.set(node, edge);
		} else if ((node != (y.graph.Node) nodes.bottomNode()) && (opp == (y.graph.Node) nodes.bottomChain(handle).node())) {
		    // collect bottom edges...
		    bottomEdges.set(node, edge);
		}
		ec.next();
	    }
	    c.next();
	}
    }

    /**
     *  Computes a simple incidence relation between edges and adjacent nodes.
     *
     *  @param edges data container for edges
     *  @param nodeEdges receives the list of incident edges for every node
     */
    protected void indexEdgesByNode(y.graph.EdgeList edges, y.graph.NodeMap nodeEdges) {
	y.graph.EdgeCursor c = edges.cursor();
	while (c.valid()) {
	    y.graph.Edge edge = c.edge();
	    y.graph.Node source = edge.source();
	    y.graph.Node target = edge.target();
	    // handle source end of the edge...
	    if (nodeEdges.get(source) == null) {
		// Lists are created on first use, so nodes with no listed edge read back as null. A
		// self-loop is added twice to the same list.
		y.graph.EdgeList edgeList = new y.graph.EdgeList();
		edgeList.add(edge);
		nodeEdges.set(source, edgeList);
	    } else {
		((y.graph.EdgeList) nodeEdges.get(source)).add(edge);
	    }

	    // handle target end of the edge...
	    if (nodeEdges.get(target) == null) {
		y.graph.EdgeList edgeList = new y.graph.EdgeList();
		edgeList.add(edge);
		nodeEdges.set(target, edgeList);
	    } else {
		((y.graph.EdgeList) nodeEdges.get(target)).add(edge);
	    }
	    c.next();
	}
    }

    /**
     *  Converts a hierarchical layering into an upwards layering.
     *
     *  @param topEdges data container for edges above first layer
     *  @param bottomEdges data container for edges below first layers
     *  @param topMap mapping table to mark top edges
     *  @param bottomMap mapping table to mark bottom edges
     *  @param indices stores indices of the nodes
     */
    protected void routeEdges(y.graph.EdgeList topEdges, y.graph.EdgeList bottomEdges, y.graph.NodeMap topMap, y.graph.NodeMap bottomMap, int[] indices) {
	// store incidences to ease construction of edge order...
	y.graph.NodeMap topEdgesByNode = graph.createNodeMap();
	y.graph.NodeMap bottomEdgesByNode = graph.createNodeMap();
	indexEdgesByNode(topEdges, topEdgesByNode);
	indexEdgesByNode(bottomEdges, bottomEdgesByNode);
	// All edges are handed to the context for removal before the per-node orders are built.
	clearReplacedNodes();

	// update all edges adjacent to a node..
	adjacencyComparator.setIndices(indices);
	orderComparator.setIndices(indices);
	y.graph.NodeCursor c = graph.nodes();
	while (c.valid()) {
	    // retrieve node and all of its adjacent edges...
	    y.graph.Node node = c.node();
	    // Per node the order is: top covering edge, top edges, bottom covering edge, bottom edges.
	    // Edges that do not start at the node are replaced by their mirror.
	    y.graph.EdgeList order = new y.graph.EdgeList();

	    // node has adjacent top edges...
	    y.graph.EdgeList edges = (y.graph.EdgeList) topEdgesByNode.get(node);
	    if (edges != null) {
		adjacencyComparator.setPivotNode(node);
		// Top edges sort descending by neighbour index on one side of the node and ascending
		// across it; bottom edges use the reverse rule.
		edges.sort(adjacencyComparator);
	    }

	    // node has adjacent bottom edges...
	    y.graph.EdgeList lowerEdges = (y.graph.EdgeList) bottomEdgesByNode.get(node);
	    if (lowerEdges != null) {
		orderComparator.setPivotNode(node);
		lowerEdges.sort(orderComparator);
	    }

	    // mirrors the top covering edge (if exists)...
	    y.graph.Edge edge = (y.graph.Edge) topMap.get(node);
	    if (edge != null) {
		if (edge.source() == node) {
		    order.add(edge);
		} else {
		    order.add(hierarchy.mirrorEdge(edge));
		}
	    }

	    // process top edges...
	    if (edges != null) {
		y.graph.EdgeCursor ec = edges.cursor();
		while (ec.valid()) {
		    y.graph.Edge e = ec.edge();
		    y.graph.Node source = e.source();
		    if (source == node) {
			order.add(e);
		    } else {
			order.add(hierarchy.mirrorEdge(e));
		    }
		    // firstEdge is taken from the first edge added at sourceNode after its top covering
		    // edge; that covering edge itself is never chosen.
		    if ((node == sourceNode) && (firstEdge == null)) {
			firstEdge = (y.graph.Edge) order.last();
		    }
		    ec.next();
		}
	    }

	    // mirrors the bottom covering edge (if exists)...
	    edge = (y.graph.Edge) bottomMap.get(node);
	    if (edge != null) {
		y.graph.Node source = edge.source();
		if (source == node) {
		    order.add(edge);
		} else {
		    order.add(hierarchy.mirrorEdge(edge));
		}
		if ((node == sourceNode) && (firstEdge == null)) {
		    firstEdge = (y.graph.Edge) order.last();
		}
	    }

	    // process bottom edges...
	    if (lowerEdges != null) {
		y.graph.EdgeCursor ec = lowerEdges.cursor();
		while (ec.valid()) {
		    y.graph.Edge e = ec.edge();
		    y.graph.Node source = e.source();
		    if (source == node) {
			order.add(e);
		    } else {
			order.add(hierarchy.mirrorEdge(e));
		    }
		    if ((node == sourceNode) && (firstEdge == null)) {
			firstEdge = (y.graph.Edge) order.last();
		    }
		    ec.next();
		}
	    }

	    // sort the edges at current node by the collected order...
	    IndexComparator nodeComparator = new IndexComparator();
	    nodeComparator.setOrderList(order);
	    // Every node gets its own comparator object, which holds that node's order list.
	    node.setComparator(nodeComparator);
	    c.next();
	}

	graph.disposeNodeMap(topEdgesByNode);
	graph.disposeNodeMap(bottomEdgesByNode);
    }

    /**
     *  Creates the final positions of the edge bends created during insertion
     *  of pseudo nodes introduced by the planarization process
     *
     *  @param firstEdges data container for edges on first layer
     *  @param secondEdges data container for edges on second layer
     *  @param indices stores indices of the nodes
     */
    protected void computeEdgeBends(y.graph.EdgeList firstEdges, y.graph.EdgeList secondEdges, int[] indices) {
	PointMap pointData = new PointMap();
	// assign positions to all nodes of the graph...
	y.graph.NodeCursor c = graph.nodes();
	while (c.valid()) {
	    y.graph.Node node = c.node();
	    Bend b = new Bend();
	    b.setSize(20.0, 20.0);
	    // Nodes sit on one row, 40 apart, with size 20; index 3 gives x = 120.
	    b.setLocation(indices[node.index()] * 40, 0.0);
	    pointData.put(node, b);
	    c.next();
	}

	// compute edges above insertion layer...
	y.graph.EdgeCursor ec = firstEdges.cursor();
	while (ec.valid()) {
	    Point p = new Point();
	    // Index distance from source to target; it drives both the horizontal offset and the
	    // height.
	    int delta = indices[ec.edge().target().index()] - indices[ec.edge().source().index()];
	    // Negative y puts these bends above the node row.
	    p.setLocation((indices[ec.edge().source().index()] * 40) + (delta * 20) + 10, -(delta * 20));
	    pointData.put(ec.edge(), p);
	    ec.next();
	}

	// compute edges below insertion layer...
	ec = secondEdges.cursor();
	while (ec.valid()) {
	    Point p = new Point();
	    int delta = indices[ec.edge().target().index()] - indices[ec.edge().source().index()];
	    // Positive y puts these bends below the row; e.g. source 2, target 5: delta 3, x = 80 + 60
	    // + 10 = 150, y = 60.
	    p.setLocation((indices[ec.edge().source().index()] * 40) + (delta * 20) + 10, (delta * 20));
	    pointData.put(ec.edge(), p);
	    ec.next();
	}
    }

    /**
     *  Helper method to print a list of incident edges
     *
     *  @param topEdgesByNode mapping from nodes to their top edges
     *  @param bottomEdgesByNode mapping from nodes to their bottom edges
     *  @param inMap mapping of a covering input edge to nodes on graph
     *  @param outMap mapping of a covering output edge to nodes on graph
     */
    protected void printIncidentEdges(y.graph.NodeMap topEdgesByNode, y.graph.NodeMap bottomEdgesByNode, y.graph.BooleanMap inMap, y.graph.BooleanMap outMap) {
	Printer.print(0, "INCIDENT EDGES");
	y.graph.NodeCursor c = graph.nodes();
	while (c.valid()) {
	    y.graph.Node n = c.node();
	    Printer.print(0, " Node: " + n + " ->: " + (y.graph.Edge) outMap.get(n));
	    Printer.print(0, " Node: " + n + " <-: " + (y.graph.Edge) inMap.get(n));

	    // print all adjacent top edges...
	    y.graph.EdgeList edgeList = (y.graph.EdgeList) topEdgesByNode.get(n);
	    if (edgeList != null) {
		y.graph.EdgeCursor ec = edgeList.cursor();
		while (ec.valid()) {
		    Printer.print(0, "  MIS1: Node: " + n + " Edge: " + ec.edge());
		    ec.next();
		}
	    }

	    // print all adjacent bottom edges...
	    edgeList = (y.graph.EdgeList) bottomEdgesByNode.get(n);
	    if (edgeList != null) {
		y.graph.EdgeCursor ec = edgeList.cursor();
		while (ec.valid()) {
		    Printer.print(0, "  MIS2: Node: " + n + " Edge: " + ec.edge());
		    ec.next();
		}
	    }
	    c.next();
	}
    }

    /**
     *  Helper method to print the vertex order
     *
     *  @param indices mapping from nodes to an ordering index
     */
    protected void printVertexOrder(int[] indices) {
	Printer.print(0, "VERTEX ORDER");
	y.graph.NodeCursor c = graph.nodes();
	while (c.valid()) {
	    y.graph.Node n = c.node();
	    Printer.print(0, "Node: " + n + " index: " + indices[n.index()]);
	    c.next();
	}
    }

    /**
     *  Helper method to print the edge partition and the hidden edges
     *
     *  @param firstEdges edges of the first set
     *  @param secondEdges edges of the second set
     */
    protected void printEdgePartition(ArrayList firstEdges, ArrayList secondEdges) {

	Printer.print(0, "EDGE PARTITION RESULT");
	Printer.print(0, "SET ONE");
	for (int i = 0; i < firstEdges.size(); i++) {
	    Printer.print(0, " edge: " + firstEdges.get(i));
	}
	Printer.print(0, "SET TWO");
	for (int i = 0; i < secondEdges.size(); i++) {
	    Printer.print(0, " edge: " + secondEdges.get(i));
	}
	Printer.print(0, "HIDDEN EDGES");
	// Reads hiddenEdges, so apply must have run first.
	y.graph.EdgeCursor ec = hiddenEdges.cursor();
	while (ec.valid()) {
	    Printer.print(0, " edge: " + ec.edge());
	    ec.next();
	}
    }

    /**
     *  Passes every edge of the graph to the layout context for removal.
     */
    protected void clearReplacedNodes() {
	// hand all edges to the layout context...
	y.graph.EdgeCursor ec = new y.graph.EdgeList(graph.edges()).cursor();
	// Walks a list built from graph.edges() rather than the graph's own cursor while edges are
	// handed off for removal.
	while (ec.valid()) {
	    hierarchy.removeEdge(ec.edge());
	    ec.next();
	}
    }

    /**
     *  Comparator to efficiently sort edges according to the order of their endpoints adjacent to a pivot node.
     */
    public static class OrderComparator implements java.util.Comparator {
	// rank of an endpoint of an edge with respect to the pivot node...
	int[] indices;
	// comparison depends on this node as a pivot point...
	y.graph.Node pivotNode;

	/**
	 *  Sets the ordering indices for nodes.
	 */
	public void setIndices(int[] indices) {
	    this.indices = indices;
	}

	/**
	 *  Sets the pivot node for all edge comparisons.
	 */
	public void setPivotNode(y.graph.Node node) {
	    pivotNode = node;
	}

	public int compare(Object firstObject, Object secondObject) {
	    y.graph.Edge e1 = (y.graph.Edge) firstObject;
	    y.graph.Edge e2 = (y.graph.Edge) secondObject;
	    // Neighbours on the same side of the pivot sort ascending by index, on opposite sides
	    // descending. With pivot 5, neighbours 7 and 9 put 7 first; 3 and 7 also put 7 first. An
	    // index equal to the pivot's, as for a self-loop, takes the opposite-side branch.
	    int pivotIndex = indices[pivotNode.index()];
	    int i1 = indices[e1.opposite(pivotNode).index()];
	    int i2 = indices[e2.opposite(pivotNode).index()];

	    if (((i1 > pivotIndex) && (i2 > pivotIndex)) || ((i1 < pivotIndex) && (i2 < pivotIndex))) {
		if (i1 > i2) {
		    return 1;
		} else if (i1 < i2) {
		    return -1;
		} else {
		    return 0;
		}
	    } else if (i1 > i2) {
		return -1;
	    } else if (i1 < i2) {
		return 1;
	    } else {
		return 0;
	    }
	}
    }

    /**
     *  Comparator to efficiently sort edges according to the order of their endpoints adjacent to a pivot node.
     */
    public static class AdjacencyComparator implements java.util.Comparator {
	// rank of an endpoint of an edge with respect to the pivot node...
	int[] indices;
	// comparison depends on this node as a pivot point...
	y.graph.Node pivotNode;

	/**
	 *  Sets the ordering indices for nodes.
	 */
	public void setIndices(int[] indices) {
	    this.indices = indices;
	}

	/**
	 *  Sets the pivot node for all edge comparisons.
	 */
	public void setPivotNode(y.graph.Node node) {
	    pivotNode = node;
	}

	public int compare(Object firstObject, Object secondObject) {
	    y.graph.Edge e1 = (y.graph.Edge) firstObject;
	    y.graph.Edge e2 = (y.graph.Edge) secondObject;
	    // The reverse of OrderComparator: same side sorts descending, opposite sides ascending.
	    // With pivot 5, neighbours 7 and 9 put 9 first; 3 and 7 put 3 first.
	    int pivotIndex = indices[pivotNode.index()];
	    int i1 = indices[e1.opposite(pivotNode).index()];
	    int i2 = indices[e2.opposite(pivotNode).index()];

	    if (((i1 > pivotIndex) && (i2 > pivotIndex)) || ((i1 < pivotIndex) && (i2 < pivotIndex))) {
		if (i1 > i2) {
		    return -1;
		} else if (i1 < i2) {
		    return 1;
		} else {
		    return 0;
		}
	    } else if (i1 > i2) {
		return 1;
	    } else if (i1 < i2) {
		return -1;
	    } else {
		return 0;
	    }
	}
    }

    /**
     *  Comparator that orders edges by their position in a given edge list
     */
    public static class IndexComparator implements java.util.Comparator {
	// order of the incident edges at the current node...
	y.graph.EdgeList orderList;

	/**
	 *  Sets the current incidence order for each node during the sequencing.
	 */
	public void setOrderList(y.graph.EdgeList orderList) {
	    this.orderList = orderList;
	}

	public int compare(Object firstObject, Object secondObject) {
	    y.graph.Edge e1 = (y.graph.Edge) firstObject;
	    y.graph.Edge e2 = (y.graph.Edge) secondObject;
	    // Edges are ranked by their position in the order list set last.
	    return y.util.Comparators.compareInts(orderList.indexOf(e1), orderList.indexOf(e2));
	}
    }
}
