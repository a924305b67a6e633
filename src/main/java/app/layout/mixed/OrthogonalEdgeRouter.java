/*
 * Gives every edge an orthogonal shape string and an integer weight, then runs the edge-routing
 * algorithm and applies the layout's orientation. route() fills two temporary edge maps
 * (stack-target flags and weights) through assignShapes and assignWeights. It then has EdgeRouter
 * fill a node-constraint map and hands all three maps, plus a cut map, to LayoutAlgorithm.
 * assignShapes orders the edges around each node cyclically and picks one stack slot. Edges before
 * it, at it and after it get different shape strings, and each edge's string is joined with the
 * reversed string of its reverse edge. The strings are then checked for consistency, repeats are
 * stripped and the shapes at crossings are shortened.
 */
package app.layout.mixed;

import java.util.ArrayList;

import y.base.BooleanMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import layout.sequence.LayoutGraph;
import y.layout.orthogonal.drawing.DefaultNodePlacer;
import y.layout.orthogonal.drawing.LayoutAlgorithm;
import y.layout.orthogonal.drawing.NodePlacer;
import app.layout.edgelabel.Direction;
import y.layout.orthogonal.edgelabel.EdgeLayouter;
import app.layout.edgelabel.LabelLayouter;
import y.layout.orthogonal.mixed.labeling.EdgeLabeler;
import app.layout.routing.LayoutContext;

/**
 * Assigns edge shapes and edge weights, then computes the edge routes.
 */
public class OrthogonalEdgeRouter implements EdgeLayouter {

	/**
	 * Weights that assignWeights writes into the weight map: HIGH for upper-marked edges, MEDIUM
	 * for kind 1 or 2 edges, LOW for filter-accepted edges, UNIT otherwise.
	 */
	public static final int UNIT_WEIGHT = 1;

	public static final int HIGH_WEIGHT = 700;

	public static final int MEDIUM_WEIGHT = 500;

	public static final int LOW_WEIGHT = 5;

	public static final int BEND_WEIGHT = 500;

	public static final int MAX_WEIGHT = 5000;

    public static final int NO_WEIGHT = 0;

    public static final int MIN_WEIGHT = 1;

	/**
	 * Passed to applyOrientation at the end of route; defaults to up.
	 */
	private Direction mode = Direction.up;

	protected LayoutGraph graph;

	protected LabelLayouter layout;

	protected DataProvider nodeFilter;

	/**
	 * Stays 0 until route has run, then holds the bend count reported by LayoutAlgorithm.
	 */
	private int bendCount = 0;

	/**
	 * Forwarded unchanged to LayoutAlgorithm.setPreferCrossings.
	 */
	protected boolean preferCrossings;

	BooleanMap nodeMarker = null;

	private EdgeLabeler edgeKind;

	private BooleanMap upperMarker;

	private BooleanMap lowerMarker;

	private BooleanMap leftMarker;

    /**
     * Read per node in assignShapes; a true entry switches that node's edges to the short
     * two-character shapes such as "<^" and ">_".
     */
    private NodeMap edgeMarker;

	/**
	 * Handed to LayoutAlgorithm as its placer; defaults to a DefaultNodePlacer.
	 */
	protected NodePlacer routingContext = new DefaultNodePlacer();

	public void setMode(Direction m) {
		mode = m;
	}

	/**
	 * Also caches the layout's graph, so this must be called before route or any helper that walks
	 * edges.
	 */
	public void setLayout(LabelLayouter l) {
		layout = l;
		graph = (LayoutGraph) layout.getGraph();
	}

	public void setEdgeKind(EdgeLabeler kind) {
		edgeKind = kind;
	}

	public void setUpperMarker(BooleanMap m) {
		upperMarker = m;
	}

    public void setEdgeMarker(NodeMap doublePiecedEdgeMarker) {
        edgeMarker = doublePiecedEdgeMarker;
    }
        

	/**
	 * Only meaningful after route; reflects the most recent run.
	 */
	public int getBendCount() {
		return bendCount;
	}

	/**
	 * Edges accepted by this filter, or whose reverse edge is, get a low weight.
	 */
	public void setNodeFilter(DataProvider filter) {
		// Checked only after the upper-marker and kind tests in assignWeights fail, so an accepted
		// edge that is also oriented still gets MEDIUM_WEIGHT.
		nodeFilter = filter;
	}

	public void setLowerMarker(BooleanMap marker) {
		lowerMarker = marker;
	}

	public void setLeftMarker(BooleanMap marker) {
		leftMarker = marker;
	}

	public void setPreferCrossings(boolean crossings) {
		preferCrossings = crossings;
	}

	public NodePlacer getRoutingContext() {
		return routingContext;
	}

	public void setRoutingContext(NodePlacer placer) {
		routingContext = placer;
	}

	/**
	 * Reads the layout, edge kind, node filter and all markers without null checks, so every
	 * setter must have been called before this.
	 */
	public void route() {
		// Both maps are created here and disposed at the end of route; the second one carries int
		// weights, not booleans.
		BooleanMap isStackTarget = graph.createEdgeMap();
		BooleanMap sourceEdges = graph.createEdgeMap();
        LayoutContext lc = (LayoutContext)layout.getContext();
        // The counter stays attached to the layout context for the whole run and is detached just
        // before the maps are disposed.
        Counter c = new Counter(lc,upperMarker,lowerMarker,isStackTarget,sourceEdges);
        lc.attach(c);
        assignShapes(isStackTarget);
        assignWeights(sourceEdges);
        EdgeRouter edgeConstraint = new EdgeRouter();
        edgeConstraint.setContext(layout);
        edgeConstraint.setLabeler(edgeKind);

        // EdgeRouter fills this node map, and it is then passed to LayoutAlgorithm as its node
        // constraints.
        NodeMap revocableConstraints = graph.createNodeMap();
        edgeConstraint.routeEdges(revocableConstraints);

		LayoutAlgorithm algo = new LayoutAlgorithm();
		algo.setLayout(layout);
		algo.setEdgeWeights(sourceEdges);
        algo.setNodeConstraints(revocableConstraints);
		algo.setStackTargets(isStackTarget);
		algo.setPreferCrossings(preferCrossings);
		algo.setPlacer(routingContext);

        // Filled by LayoutAlgorithm.run and later passed to applyOrientation.
        BooleanMap cutMap = graph.createEdgeMap();
        algo.setCutMap(cutMap);
        algo.run();

        // Used as the reference edge only when no candidate edge has the shape "^".
        Edge remeberedEdge = graph.firstEdge();

		// start with the first candidate edge whose shape is "^"
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge ed = ec.edge();
            String s = layout.getShape(ed);
            if (isEdgeCandidate(ed) && (s != null) && s.equals("^")) {
                remeberedEdge = ed;
                break;
            }
		}
		// Orientation is applied before prepare and finish, and it uses the cut map from the
		// algorithm run.
		layout.applyOrientation(cutMap,remeberedEdge,mode);
		layout.prepare();
		bendCount = algo.getBendCount();
        layout.finish();
        // Disposal must come after finish because the layout still reads shapes until then; the
        // four maps belong to the graph and are freed here.
        lc.detach(c);
        graph.disposeEdgeMap(cutMap);
        graph.disposeEdgeMap(sourceEdges);
        graph.disposeEdgeMap(isStackTarget);
        graph.disposeNodeMap(revocableConstraints);
	}

	//true if _both_ criteria apply !!
	private boolean isEdgeCandidate(Edge edge) {

        // An edge qualifies when it is not lower-marked and has a nonzero kind.
        return !lowerMarker.getBool(edge) && edgeKind.getKind(edge) != 0;

	}


	/**
	 * Kind 1 marks a source edge and kind 2 a target edge; oriented means either one.
	 */
	private boolean isSourceEdge(Edge edge) {
		return edgeKind.getKind(edge) == 1;
	}

	private boolean isTargetEdge(Edge edge) {
		return edgeKind.getKind(edge) == 2;
	}

	private boolean isOrientedEdge(Edge edge) {
		return edgeKind.getKind(edge) == 1
			|| edgeKind.getKind(edge) == 2;
	}

	/**
	 * Symmetric: true when the edge or its reverse edge is marked in upperMarker.
	 */
	private boolean isUpperNode(Edge edge) {
		Edge inverse = layout.getReverseEdge(edge);

		return upperMarker.getBool(edge) || upperMarker.getBool(inverse);
	}

	/**
	 * Reads leftMarker, not lowerMarker, for the edge or its reverse edge.
	 */
	private boolean isLowerNode(Edge edge) {
		Edge inverse = layout.getReverseEdge(edge);

		return leftMarker.getBool(edge) || leftMarker.getBool(inverse);
	}

	/**
	 * First match wins. An upper-marked kind-1 edge gets 700, an unmarked kind-2 edge 500, an
	 * unmarked kind-0 edge accepted by the filter 5, and anything else 1.
	 */
	private void assignWeights(BooleanMap sourceEdges) {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge currentEdge = ec.edge();
			if (isUpperNode(currentEdge))
				sourceEdges.setInt(currentEdge, HIGH_WEIGHT);
			else if (isOrientedEdge(currentEdge))
				sourceEdges.setInt(currentEdge, MEDIUM_WEIGHT);
			else if (nodeFilter.getBool(currentEdge)
					|| nodeFilter.getBool(layout.getReverseEdge(currentEdge)))
				sourceEdges.setInt(currentEdge, LOW_WEIGHT);
			else
				sourceEdges.setInt(currentEdge, UNIT_WEIGHT);
		}
	}

	/**
	 * Assigns a shape to every edge and marks the stack targets.
	 */
	private void assignShapes(BooleanMap isStackTarget) {

		// Both arrays are indexed by edge.index(), so indices must stay below edgeCount. An edge's
		// final shape is its own entry joined with the reversed entry written from its reverse
		// edge.
		String[] edgeShapes = new String[graph.edgeCount()];
        String[] complementarResultShapes = new String[graph.edgeCount()];
		
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node p = nc.node();
            // Crossing nodes are skipped here and handled in the crossing loop below.
            if (!layout.isCrossing(p))
            {
                Edge outEdge = edgeKind.firstOutEdge(p);
                if (outEdge != null)
                {
                    // stackInd is the slot whose edge points straight; n ends as one past the last
                    // source edge in cyclic order.
                    int stackInd = -1;
                    int n = 0;
                    EdgeCursor outEdges = p.edgesStartingAt(outEdge);
                    ArrayList lowerEdges = new ArrayList();
                    // Walks every edge around p exactly once, starting at the first out edge. The
                    // stack slot is the last upper-marked source edge seen.
                    for (int i = 0; outEdges.size() > i; outEdges
                    		.cyclicNext(), i++)
                    {
                        Edge currentEdge = outEdges.edge();
                        if (isSourceEdge(currentEdge))
                        {
                            n = i;
                            if (isUpperNode(currentEdge))
                                stackInd = i;
                            if (isLowerNode(currentEdge))
                                lowerEdges.add(new Integer(i));
                        }
                    }
                    // number of slots up to the last source edge
                    n++;
                    // With no upper source edge, the lower median of the left-marked indices is
                    // used, or else n/2. For source edges at slots 0, 2 and 3 and no markers, n =
                    // 4 and stackInd = 2.
                    if (stackInd < 0)
                        if (lowerEdges.size() > 0)
                        {
                            Integer ind = (Integer) lowerEdges.get((lowerEdges
                            		.size() - 1) / 2);
                            stackInd = ind.intValue();
                        }
                        else
                            stackInd = n / 2;
                    // Restarts the cursor and shapes only the first n slots. If p has no source
                    // edge, n is 1 and only the first out edge is shaped.
                    outEdges = p.edgesStartingAt(outEdge);
                    for (int i = 0; i < n; i++, outEdges.cyclicNext())
                    {
                        Edge currentEdge = outEdges.edge();
                        String shape = null;
                        // Slots before the stack get a left turn; a "+" ending marks a non-source
                        // edge lying between source edges.
                        if (i < stackInd)
                        {
                            if (!edgeMarker.getBool(p))
                            {
                                if (isSourceEdge(currentEdge))
                                    shape = "^<^";
                                else
                                    shape = "^<+";
                            }
                            else
                                shape = "<^";

                            isStackTarget.setBool(currentEdge, true);
                        }
                        if (i == stackInd)
                        {
                            // With the edge marker set and an even n, the middle slot also bends
                            // left and becomes a stack target; otherwise it stays straight.
                            if (!edgeMarker.getBool(p) || n % 2 == 1)
                            {
                                if (isSourceEdge(currentEdge))
                                    shape = "^";
                                else
                                    shape = "^+";
                                isStackTarget.setBool(currentEdge, false);
                            }
                            else
                            {
                                shape = "<^";
                                isStackTarget.setBool(currentEdge, true);
                            }
                        }
                        if (i > stackInd)
                        {
                            if (!edgeMarker.getBool(p))
                            {
                                if (isSourceEdge(currentEdge))
                                    shape = "^>^";
                                else
                                    shape = "^>+";
                            }
                            else
                                shape = ">^";
                            isStackTarget.setBool(currentEdge, true);
                        }
                        // shape of the edge itself
                        edgeShapes[currentEdge.index()] = shape;
                        // complementary shape for the reverse edge
                        complementarResultShapes[layout.getReverseEdge(currentEdge).index()] = LabelLayouter
                                .reverseShape(shape);
                    }
                }
                // Mirrors the out-edge pass for target edges (kind 2), with "_" shapes and the
                // turn directions swapped.
                Edge inEdge = edgeKind.firstInEdge(p);
                if (inEdge != null)
                {
                    int stackInd = -1;
                    int n = 0;
                    // Set when a second upper-marked target edge is found, so there is no single
                    // upper slot.
                    boolean inStack = false;
                    EdgeCursor inEdges = p.edgesStartingAt(inEdge);
                    ArrayList lowerEdges = new ArrayList();
                    for (int i = 0; inEdges.size() > i; inEdges
                    		.cyclicNext(), i++)
                    {
                        Edge currentEdge = inEdges.edge();
                        if (isTargetEdge(currentEdge))
                        {
                            n = i;
                            if (isUpperNode(currentEdge))
                            {
                                if (stackInd != -1)
                                    inStack = true;
                                stackInd = i;
                            }
                            if (isLowerNode(currentEdge))
                                lowerEdges.add(new Integer(i));
                        }
                    }
                    // number of slots up to the last target edge
                    n++;
                    // The default here is (n - 1) / 2, not n / 2 as for out edges: with n = 4 the
                    // in side picks slot 1 and the out side slot 2.
                    if (stackInd < 0)
                    {
                        stackInd = (n - 1) / 2;
                        if (lowerEdges.size() > 0)
                        {
                            Integer ind = (Integer) lowerEdges.get((lowerEdges
                            		.size() - 1) / 2);
                            stackInd = ind.intValue();
                        }
                    }
                    else if (inStack)
                    {
                        // Several upper target edges fall back to the plain middle slot and ignore
                        // the left-marked edges.
                        stackInd = (n - 1) / 2;
                    }
                    inEdges = p.edgesStartingAt(inEdge);
                    for (int i = 0; i < n; i++, inEdges.cyclicNext())
                    {
                        Edge currentEdge = inEdges.edge();
                        String shape = null;
                        if (i < stackInd)
                        {
                            if (!edgeMarker.getBool(p))
                            {
                                if (isTargetEdge(currentEdge))
                                    shape = "_>_";
                                else
                                    shape = "_>+";
                            }
                            else
                                shape = ">_";

                            isStackTarget.setBool(currentEdge, true);
                        }
                        else if (i == stackInd)
                        {
                            // Same even-n rule as the out side: a marked node with an even count
                            // bends the middle slot to ">_".
                            if (!edgeMarker.getBool(p) || n % 2 == 1)
                            {
                                if (isTargetEdge(currentEdge))
                                    shape = "_";
                                else
                                    shape = "_+";
                                isStackTarget.setBool(currentEdge, false);
                            }
                            else
                            {
                                shape = ">_";
                                isStackTarget.setBool(currentEdge, true);
                            }
                        }
                        else if (i > stackInd)
                        {
                            if (!edgeMarker.getBool(p))
                            {
                                if (isTargetEdge(currentEdge))
                                    shape = "_<_";
                                else
                                    shape = "_<+";
                            }
                            else
                                shape = "<_";
                            isStackTarget.setBool(currentEdge, true);
                        }
                        // shape of the edge itself
                        edgeShapes[currentEdge.index()] = shape;
                        // complementary shape for the reverse edge
                        complementarResultShapes[layout.getReverseEdge(currentEdge).index()] = LabelLayouter
                                .reverseShape(shape);
                    }
                }
            }
        }

		// crossings get fixed shapes on their four edges
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
            Node p = nc.node();

            // Crossings are oriented from their first out edge; crossings without one are left
            // unshaped.
            Edge inFlow = edgeKind.firstOutEdge(p);

            boolean isIncomingBend = layout.isCrossing(p);
            if (isIncomingBend && inFlow != null)
            {

                EdgeCursor ec = p.edgesStartingAt(inFlow);

                // Requires exactly four edges around a crossing, taken in cyclic order as the four
                // corners.
                if (ec.size() != 4)
                    throw new RuntimeException("Node " + p + " is not a crossing!!");
                Edge topLeft = ec.edge();
                isStackTarget.setBool(topLeft, false);
                ec.cyclicNext();
                Edge topRight = ec.edge();
                isStackTarget.setBool(topRight, false);
                ec.cyclicNext();
                Edge bottomRight = ec.edge();
                isStackTarget.setBool(bottomRight, false);
                ec.cyclicNext();
                Edge bottomLeft = ec.edge();
                isStackTarget.setBool(bottomLeft, false);
                
                // When the edge after the first one is a source edge, all four corners get shapes,
                // and the upper marker decides which side bends.
                if (isSourceEdge(topRight))
                {
                    if (isUpperNode(topRight))
                    {
                        edgeShapes[topLeft.index()] = "<^";
                        edgeShapes[topRight.index()] = "^";
                        edgeShapes[bottomRight.index()] = ">_";
                        edgeShapes[bottomLeft.index()] = "_";
                    }
                    else
                    {
                        edgeShapes[topLeft.index()] = "^";
                        edgeShapes[topRight.index()] = ">^";
                        edgeShapes[bottomRight.index()] = "_";
                        edgeShapes[bottomLeft.index()] = "<_";
                    }                        
                    complementarResultShapes[layout.getReverseEdge(topLeft).index()] = LabelLayouter
                    .reverseShape(edgeShapes[topLeft.index()]);

                    complementarResultShapes[layout.getReverseEdge(topRight).index()] = LabelLayouter
                    .reverseShape(edgeShapes[topRight.index()]);
                    complementarResultShapes[layout.getReverseEdge(bottomRight).index()] = LabelLayouter
                    .reverseShape(edgeShapes[bottomRight.index()]);
                    complementarResultShapes[layout.getReverseEdge(bottomLeft).index()] = LabelLayouter
                    .reverseShape(edgeShapes[bottomLeft.index()]);
                }
                else
                {
                    // Otherwise only two opposite corners are shaped; the other two rely on
                    // complementary entries from their neighbours.
                    edgeShapes[topLeft.index()] = "^";
                    edgeShapes[bottomRight.index()] = "_";
                    complementarResultShapes[layout.getReverseEdge(topLeft).index()] = LabelLayouter
                    .reverseShape(edgeShapes[topLeft.index()]);
                    complementarResultShapes[layout.getReverseEdge(bottomRight).index()] = LabelLayouter
                    .reverseShape(edgeShapes[bottomRight.index()]);
                }
            }
        }

		// Joins own and complementary parts. With only one part present that part is used alone,
		// and an edge with neither keeps its current shape.
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            Edge edge = ec.edge();
            String shape = edgeShapes[edge.index()];
            int i = edge.index();
            if (shape != null && complementarResultShapes[i] != null)
                layout.setShape(edge, edgeShapes[i] + complementarResultShapes[i]);
            else if (edgeShapes[i] != null)
                layout.setShape(edge, edgeShapes[i]);
            else if (complementarResultShapes[i] != null)
                layout.setShape(edge, complementarResultShapes[i]);
        }

        // check
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            // Each shaped edge must have a shaped reverse whose reversed string equals its own;
            // any mismatch aborts with a RuntimeException.
            Edge edge = ec.edge();
            if (layout.getShape(edge) != null)
            {
                if (layout.getShape(layout.getReverseEdge(edge)) == null)
                    throw new RuntimeException("Reverse shape of "
                            + edge
                            + " is null !");
                if (!layout.getShape(edge).equals(
                		LabelLayouter.reverseShape(layout
                        .getShape(layout.getReverseEdge(edge)))))
                    throw new RuntimeException("Reverse shape of "
                            + edge
                            + " shape: "
                            + layout.getShape(edge)
                            + " = "
                            + layout.getShape(layout
                                    .getReverseEdge(edge)));
            }
        }

        // Remove re-peats
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
        {
            // Collapses runs of equal characters produced by the join, except turn characters, and
            // notifies the layout after each change.
            Edge outEdge = ec.edge();
            String origShape = layout.getShape(outEdge);
            String shape = origShape;
            if (origShape != null)
            {
                shape = stripRepeats(origShape);
                layout.setShape(outEdge, shape);
                layout.shapeChanged(outEdge);
            }
        }

        // adhere checks
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node p = nc.node();
            if (layout.isCrossing(p))
            {
                // Reads the first four out edges cyclically, so a crossing with fewer out edges
                // yields repeated or missing edges here.
                EdgeCursor ec = p.outEdges();
                Edge n0 = ec.edge();
                String n0shape = layout.getShape(n0);
                ec.cyclicNext();
                Edge n1 = ec.edge();
                String n1shape = layout.getShape(n1);
                ec.cyclicNext();
                Edge n2 = ec.edge();
                String n2shape = layout.getShape(n2);
                ec.cyclicNext();
                Edge n3 = ec.edge();
                String n3shape = layout.getShape(n3);
                // When all four shapes start with an adjacent-turn pair, or all with an opposite
                // pair, the leading character of each is dropped and none stays a stack target.
                if ((matchesPattern(1, n0shape, n1shape, n2shape, n3shape)
                        || matchesPattern(0, n0shape, n1shape, n2shape, n3shape)))
                {
                    layout.setShape(n0, n0shape.substring(1));
                    layout.shapeChanged(n0);
                    isStackTarget.setBool(n0, false);
                    layout.setShape(n1, n1shape.substring(1));
                    layout.shapeChanged(n1);
                    isStackTarget.setBool(n1, false);
                    layout.setShape(n2, n2shape.substring(1));
                    layout.shapeChanged(n2);
                    isStackTarget.setBool(n2, false);
                    layout.setShape(n3, n3shape.substring(1));
                    layout.shapeChanged(n3);
                    isStackTarget.setBool(n3, false);
                }
            }
        }

		// simplify shapes next to crossings
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
            // Only whole-shape matches are replaced. Both calls get the original string, so at
            // most one replacement fires per edge.
            Edge e = ec.edge();
            String beforeShape = layout.getShape(e);
            String shape = beforeShape;
            if (shape != null)
            {
                // With crossings at both ends, a turn-straight-turn shape such as "<_<" is reduced
                // to the single turn "<".
                if (layout.isCrossing(e.source()) && layout.isCrossing(e.target()))
                {
                    replaceShape(e, shape, "<_<", "<");
                    replaceShape(e, shape, ">_>", ">");
                }
                else if (layout.isCrossing(e.source()))
                {
                    replaceShape(e, shape, "<_<_", "<_");
                    replaceShape(e, shape, ">_>_", ">_");
                }
                else if (layout.isCrossing(e.target()))
                {
                    replaceShape(e, shape, "_<_<", "_<");
                    replaceShape(e, shape, "_>_>", "_>");
                }
                else
                {
                    replaceShape(e, shape, "_<_<_", "_<_");
                    replaceShape(e, shape, "_>_>_", "_>_");
                }
			}
		}
	}

	/**
	 * Prints each node with its crossing or bend status, its first in and out edges, and the shape
	 * of every out edge, for diagnosis.
	 */
	private void dumpLayout(LabelLayouter layout) {
		for (NodeCursor nc = layout.getGraph().nodes(); nc.ok(); nc.next())
        {
            Node p = nc.node();
            System.out.print("node " + p);
            if (layout.isCrossing(p))
                System.out.print("\t (is crossing)");
            else if (layout.isBend(p))
                System.out.print("\t (is bend)");
            System.out.println();
            System.out.println("\t first in edge: " + edgeKind.firstInEdge(p));
            System.out.println("\t first out edge: " + edgeKind.firstOutEdge(p));
            for (EdgeCursor ec = p.outEdges(); ec.ok(); ec.next())
            {
                Edge e = ec.edge();
                System.out.println("\t shape to " + e.target() +
                		" is "
                        + layout.getShape(e));
            }
        }
	}

	/**
	 * Exact equality is required; a shape that only contains what is left unchanged.
	 */
	protected void replaceShape(Edge e, String shape, String what, String with) {
		if (shape.equals(what))
		{
			layout.setShape(e, with);
            layout.shapeChanged(e);
		}
	}

	/**
	 * True only when all four shapes pass the same pair test.
	 */
	private boolean matchesPattern(int kind, String n0shape, String n1shape,
			String n2shape, String n3shape) {
		return matchesShapePair(kind, n0shape) && matchesShapePair(kind, n1shape)
			&& matchesShapePair(kind, n2shape) && matchesShapePair(kind, n3shape);
	}

	/**
	 * Shapes shorter than two characters, or null, never match.
	 */
	private boolean matchesShapePair(int kind, String n) {
		if (n == null || n.length() < 2)
			return false;
		char fst = n.charAt(0);
		char snd = n.charAt(1);
		// The four directions are listed twice, so an index search starting at the first
		// character's position always finds the second character within one cycle ahead.
		String sequence = "^>_<^>_<";
		int i = sequence.indexOf(fst);
		// Searching from i gives the forward distance: "^>" gives 0 and 1, "^<" gives 0 and 3,
		// "_>" gives 2 and 5.
		int j = sequence.indexOf(snd, i);
		// A distance of 1 means the next direction in the cycle, and a distance of 3 the previous
		// one.
		if (kind == 1)
			return j - i == 1;
		else
			return j - i == 3;
	}

	/**
	 * Drops a character only when it repeats the one just before it and is not a turn. For example
	 * "^^<<_" becomes "^<<_".
	 */
	private String stripRepeats(String origShape)
	{
		StringBuffer shape = new StringBuffer();
        char last = ' ';
        for (int i = 0; i < origShape.length(); i++)
        {
			char current = origShape.charAt(i);
			if (current == '>' || current == '<' || current != last)
				shape.append(current);
			last = current;
		}
		return shape.toString();
	}

}
