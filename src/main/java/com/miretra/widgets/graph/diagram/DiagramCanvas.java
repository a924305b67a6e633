/*
 * On each graph change, lays out the graph held by the options. It filters the nodes and gives up
 * with a layout problem beyond the node or edge limit. Otherwise it finds feedback edges by a
 * depth-first walk, gives rows by a longest-path topological pass over the other edges, orders
 * each row by the slots of the users above, centres the rows and then draws the edges. What is
 * drawn is kept in nodes and edges and wiped by the next relayout, together with the selection.
 * Selection, hover, thermometer and decorator only restyle what is drawn.
 */
package com.miretra.widgets.graph.diagram;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.diagram.GraphContext;
import com.miretra.foundation.diagram.SelectionItem;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.hiView.View;
import com.miretra.widgets.graph.GraphComponent;
import com.miretra.widgets.graph.GraphOptions;
import com.miretra.widgets.graph.GraphViewEvent;
import com.miretra.widgets.graph.GraphViewState;
import com.miretra.widgets.graph.SelectionEvent;
import com.miretra.widgets.progress.ProgressIndicator;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.nodes.PText;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Draws the graph of a {@link GraphOptions} as a levelled diagram on a zoomable Piccolo canvas. A
 * node is placed one row below the lowest of the nodes that use it, so dependencies point down;
 * edges that close a cycle (feedback) point up and are drawn red. Within a row nodes are ordered by
 * the position of their users. Clicking selects nodes; the edges of the selected node (and of the
 * node under the mouse) are highlighted, as the options say.
 */
public class DiagramCanvas implements GraphComponent, GraphContext {

	/** Beyond this many nodes the graph is not drawn; the layout problem says why. */
	public static final int MAX_NODES = 1500;

	/**
	 * Sizes in canvas units: the margin round the diagram, the vertical space between rows and the
	 * horizontal space between the nodes of a row.
	 */
	static final int MARGIN = 20;

	static final int ROW_GAP = 40;

	static final int NODE_GAP = 16;

	private static final Color EDGE = new Color(0x80, 0x80, 0x80);

	private static final Color FEEDBACK = new Color(0xD0, 0x20, 0x20);

	private static final Color HIGHLIGHT = new Color(0x20, 0x50, 0xE0);

	private static final Color USERS_REACHED = new Color(0xF0, 0xA0, 0x30);

	private static final Color USED_REACHED = new Color(0x40, 0xB0, 0x60);

	/** Colours and texts the nodes of the diagram by what they stand for. */
	public interface Decorator {
		void decorate(DiagramNode node);
	}

	protected final GraphOptions options;

	private final PCanvas canvas = new PCanvas();

	private final PLayer edgeLayer = new PLayer();

	/** The layers laid over the nodes; the edge counts go on the first. */
	private final PLayer[] overlays;

	private final PText label = new PText();

	private final Component overview;

	private final ProgressIndicator progress = new ProgressIndicator();

	/**
	 * Keyed by graph node in placement order, top row first and left to right within a row.
	 */
	private final Map<GraphNode, DiagramNode> nodes = new LinkedHashMap<GraphNode, DiagramNode>();

	private final List<EdgeLine> edges = new ArrayList<EdgeLine>();

	private final DiagramState state = new DiagramState();

	/** Reach shown around the selected node: [0] steps to its users, [1] steps to what it uses. */
	private final int[] thermometer = new int[2];

	private Decorator decorator;

	private Predicate<Object> filter;

	/**
	 * The node under the mouse, or null; restyleEdges reads it for the mouse-over highlight.
	 */
	private DiagramNode hover;

	/** The most dependencies drawn: a graph with more is not laid out. */
	private int maxEdges = Integer.MAX_VALUE;

	public DiagramCanvas(GraphOptions options, int extraLayers, boolean showOverview) {
		this.options = options;
		canvas.setBackground(Color.WHITE);
		canvas.getRoot().addChild(edgeLayer);
		// Layer 0 of the camera is painted first, so the edges lie under the nodes of the main
		// layer, and the overlays added after lie over them.
		canvas.getCamera().addLayer(0, edgeLayer);
		overlays = new PLayer[Math.max(0, extraLayers)];
		for (int i = 0; i < overlays.length; i++) {
			overlays[i] = new PLayer();
			canvas.getRoot().addChild(overlays[i]);
			canvas.getCamera().addLayer(overlays[i]);
		}
		label.setTextPaint(Color.DARK_GRAY);
		label.setOffset(6, 4);
		// As a child of the camera, the label stays in place on screen while the diagram is zoomed
		// or panned.
		canvas.getCamera().addChild(label);

		// Without an overview an empty panel of no size is returned, so callers can always add
		// getOverview to their layout.
		overview = showOverview ? new Overview() : new JPanel();
		overview.setPreferredSize(showOverview ? new Dimension(160, 120) : new Dimension(0, 0));

		canvas.getLayer().addInputEventListener(new NodeHandler());
		// a popup press on a node not selected selects it, before the view's popup menu (attached
		// later) is built, so the menu acts on the node clicked
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				PNode picked = e.isPopupTrigger() ? canvas.getCamera().pick(e.getX(), e.getY(), 1).getPickedNode() : null;
				if (picked instanceof DiagramNode && !((DiagramNode) picked).isSelected())
					select((DiagramNode) picked, false);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Which of press and release is the popup trigger depends on the platform, so both
				// are checked.
				mousePressed(e);
			}
		});
		// Changes may come from any thread; the update always runs on the Swing event thread.
		options.addChangeListener(e -> onEdt(this::update));
	}

	// ------------------------------------------------------------------------------------------
	// What the graph views use

	/** The Piccolo canvas the diagram is drawn on. */
	public PCanvas getCanvas() {
		return canvas;
	}

	@Override
	public Component getViewComponent() {
		return canvas;
	}

	/** A small picture of the whole diagram; clicking it moves the view there. */
	public Component getOverview() {
		return overview;
	}

	/** Shows that a layout is under way. */
	public ProgressIndicator getProgressIndicator() {
		return progress;
	}

	@Override
	public GraphViewState getView() {
		return state;
	}

	/** The nodes drawn, as a scope: a model node is in it when the diagram shows it. */
	@Override
	public Scope getScope() {
		// The model nodes are copied into a set now, so the scope keeps describing this layout
		// even after a later relayout.
		final Set<Object> shown = new HashSet<Object>();
		for (GraphNode n : nodes.keySet())
			shown.add(n.getModelNode());
		return new Scope() {
			@Override
			public String getName() {
				return "Diagram";
			}

			@Override
			public boolean matches(HiViewObject node) {
				return shown.contains(node);
			}
		};
	}

	public void setDecorator(Decorator decorator) {
		this.decorator = decorator;
		refreshDecorations();
	}

	/** Only the nodes whose payload (a model node, say) the filter accepts are drawn; null draws all. */
	public void setNodeFilter(Predicate<Object> filter) {
		this.filter = filter;
		onEdt(this::relayout);
	}

	public int getThermometerValue(boolean incoming) {
		return thermometer[incoming ? 0 : 1];
	}

	/** Marks the nodes up to value steps from the selected one: its users (incoming) or what it uses. */
	public void setThermometerValue(boolean incoming, int value) {
		// A negative value counts as 0, which marks nothing.
		thermometer[incoming ? 0 : 1] = Math.max(0, value);
		refreshDecorations();
	}

	/** Colours the nodes again (decorator, reach from the selection) and restyles the edges. */
	public void refreshDecorations() {
		for (DiagramNode n : nodes.values()) {
			// Halos are cleared before the decorator and the reach marks run, so no mark from an
			// earlier selection is left.
			n.setHalo(null);
			if (decorator != null)
				decorator.decorate(n);
		}
		SelectionItem primary = state.getSelectionModel().getPrimary();
		// Reach is shown only when the primary selection is a graph node that is drawn.
		DiagramNode from = primary instanceof GraphNode ? nodes.get(primary) : null;
		if (from != null) {
			markReach(from, true, thermometer[0], USERS_REACHED);
			markReach(from, false, thermometer[1], USED_REACHED);
		}
		restyleEdges();
	}

	/** The text above the diagram: the title of the graph. */
	protected String getLabelText(ViewNode gv, GraphContext mc) {
		return options.getTitle();
	}

	/** The node drawn for the graph node, or null. */
	public DiagramNode getNode(GraphNode node) {
		return nodes.get(node);
	}

	/** The nodes drawn, in the order they were placed. */
	public Collection<DiagramNode> getNodes() {
		return nodes.values();
	}

	// ------------------------------------------------------------------------------------------
	// Layout

	private CollabGraph laidOut;

	private void update() {
		// Compared by identity: the same graph object only needs its edges restyled, e.g. after an
		// option was toggled.
		if (options.getGraph() != laidOut)
			relayout();
		else
			restyleEdges();
	}

	private void relayout() {
		progress.setBusy(true);
		try {
			// laidOut is taken before the size check, so a graph found too big is not laid out
			// again until another graph arrives or setMaxEdges clears laidOut.
			laidOut = options.getGraph();
			canvas.getLayer().removeAllChildren();
			edgeLayer.removeAllChildren();
			for (PLayer l : overlays)
				l.removeAllChildren();
			nodes.clear();
			edges.clear();
			// The selection refers to drawn nodes, which are all replaced, so it is emptied with
			// them.
			state.getSelectionModel().clear();
			hover = null;
			state.problem = null;
			if (laidOut != null) {
				List<GraphNode> shown = new ArrayList<GraphNode>();
				for (NodeKey n : laidOut.getNodes())
					if (filter == null || filter.test(n.payload))
						shown.add(n);
				int edgeCount = countEdges(shown);
				// The node limit is checked first, so with 2000 nodes and 10 edges the problem
				// names the items, not the dependencies.
				if (shown.size() > MAX_NODES)
					state.problem = "Graph too big to display as a diagram (" + shown.size() + " items)";
				else if (edgeCount > maxEdges)
					state.problem = "Graph too big to display as a diagram (" + edgeCount + " dependencies)";
				else
					place(shown);
			}
			// the label is plain text: the markup of an html message is dropped
			label.setText(getLabelText(state.root, this).replaceAll("<[^>]*>", ""));
			refreshDecorations();
			if (overview instanceof Overview)
				((Overview) overview).fit();
		} finally {
			progress.setBusy(false);
		}
		// Listeners hear of the result only after the busy indicator is off: an ignore event for a
		// graph not drawn, else a view change and a refresh.
		if (state.problem != null)
			options.fireIgnore(state);
		else {
			options.fireViewChanged(state);
			options.fireRefresh(state);
		}
	}

	/** Sets the most dependencies a diagram is drawn with; the graph shown is laid out again. */
	public void setMaxEdges(int maxEdges) {
		this.maxEdges = maxEdges;
		laidOut = null;
		onEdt(this::update);
	}

	private static int countEdges(List<GraphNode> shown) {
		// Counts exactly what place draws: self-loops and edges to nodes left out by the filter
		// are not counted.
		Set<GraphNode> in = new HashSet<GraphNode>(shown);
		int n = 0;
		for (GraphNode node : shown)
			for (Edge e : node.edges(Edge.OUT))
				if (e.to != node && in.contains(e.to))
					n++;
		return n;
	}

	/** Places the nodes row by row and draws the edges between them. */
	private void place(List<GraphNode> shown) {
		Set<GraphNode> in = new HashSet<GraphNode>(shown);
		// Holds each shown node's edges to other shown nodes. Every later step uses it, so
		// self-loops and edges leaving the shown set are never drawn.
		Map<GraphNode, List<Edge>> out = new HashMap<GraphNode, List<Edge>>();
		for (GraphNode n : shown) {
			List<Edge> list = new ArrayList<Edge>();
			for (Edge e : n.edges(Edge.OUT))
				if (e.to != n && in.contains(e.to))
					list.add(e);
			out.put(n, list);
		}
		Set<Edge> feedback = findFeedback(shown, out);
		Map<GraphNode, Integer> level = levels(shown, out, feedback);

		// A TreeMap gives the rows in ascending level, which is top to bottom.
		TreeMap<Integer, List<GraphNode>> rows = new TreeMap<Integer, List<GraphNode>>();
		for (GraphNode n : shown)
			rows.computeIfAbsent(level.get(n), k -> new ArrayList<GraphNode>()).add(n);

		Map<GraphNode, Double> slot = new HashMap<GraphNode, Double>();
		// Maps each node to the nodes with a non-feedback edge to it. These lie in rows above, so
		// their slots are set before the node's row is sorted.
		Map<GraphNode, List<GraphNode>> users = new HashMap<GraphNode, List<GraphNode>>();
		for (GraphNode n : shown)
			for (Edge e : out.get(n))
				if (!feedback.contains(e))
					users.computeIfAbsent(e.to, k -> new ArrayList<GraphNode>()).add(n);

		double y = MARGIN + 24;
		double widest = 0;
		List<List<DiagramNode>> placed = new ArrayList<List<DiagramNode>>();
		for (List<GraphNode> row : rows.values()) {
			// Nodes sort by the mean slot of their users; users at slots 1 and 3 give 2.0. A node
			// with no users gets 0, and ties sort by name.
			row.sort(Comparator.comparingDouble((GraphNode n) -> barycentre(n, users, slot))
					.thenComparing(n -> textOf(n)));
			List<DiagramNode> drawn = new ArrayList<DiagramNode>();
			double x = MARGIN, height = 0;
			for (int i = 0; i < row.size(); i++) {
				GraphNode n = row.get(i);
				// The slot is the index in the row, not the x position, so wide nodes do not pull
				// the nodes they use sideways.
				slot.put(n, (double) i);
				DiagramNode dn = new DiagramNode(n, textOf(n));
				dn.setOffset(x, y);
				x += dn.getWidth() + NODE_GAP;
				height = Math.max(height, dn.getHeight());
				nodes.put(n, dn);
				drawn.add(dn);
				canvas.getLayer().addChild(dn);
			}
			// x already includes one trailing NODE_GAP, as does the row end worked out below, so
			// the two compare alike.
			widest = Math.max(widest, x);
			placed.add(drawn);
			y += height + ROW_GAP;
		}
		// centre the rows under the widest
		for (List<DiagramNode> row : placed) {
			DiagramNode last = row.get(row.size() - 1);
			// The shift is half the space the row leaves: with widest 500 and a row ending at 300,
			// every node of that row moves 100 right.
			double shift = (widest - (last.getXOffset() + last.getWidth() + NODE_GAP)) / 2;
			for (DiagramNode dn : row)
				dn.offset(shift, 0);
		}
		// Edges are made only after centring, because each EdgeLine takes its end points from the
		// node bounds when it is built.
		for (GraphNode n : shown)
			for (Edge e : out.get(n))
				edges.add(new EdgeLine(e, nodes.get(n), nodes.get(e.to), feedback.contains(e)));
	}

	/** The edges that close a cycle, found by a depth-first walk in the order the nodes come. */
	private static Set<Edge> findFeedback(List<GraphNode> shown, Map<GraphNode, List<Edge>> out) {
		Set<Edge> feedback = new HashSet<Edge>();
		Map<GraphNode, Integer> mark = new HashMap<GraphNode, Integer>(); // 1 on the path, 2 done
		for (GraphNode start : shown) {
			if (mark.containsKey(start))
				continue;
			// An explicit stack of {node, next edge index} walks deep chains without recursion;
			// each pass takes one edge of the node on top.
			Deque<Object[]> stack = new ArrayDeque<Object[]>();
			mark.put(start, 1);
			stack.push(new Object[] { start, 0 });
			while (!stack.isEmpty()) {
				Object[] top = stack.peek();
				GraphNode n = (GraphNode) top[0];
				int i = (Integer) top[1];
				List<Edge> list = out.get(n);
				if (i == list.size()) {
					mark.put(n, 2);
					stack.pop();
					continue;
				}
				top[1] = i + 1;
				Edge e = list.get(i);
				// An edge to a node still on the path (mark 1) closes a cycle; an edge to a
				// finished node (mark 2) is kept. For A to B and B to A with A first, B to A is
				// the feedback edge.
				Integer m = mark.get(e.to);
				if (m == null) {
					mark.put(e.to, 1);
					stack.push(new Object[] { e.to, 0 });
				} else if (m == 1)
					feedback.add(e);
			}
		}
		return feedback;
	}

	/** Row of each node: one below the lowest of its users, leaving out the feedback edges. */
	private static Map<GraphNode, Integer> levels(List<GraphNode> shown, Map<GraphNode, List<Edge>> out, Set<Edge> feedback) {
		// A topological pass over the non-feedback edges: a node is released once all its users
		// are done, and its level is the longest path to it from a node without users. For A using
		// B and C, and B using C, A is 0, B is 1 and C is 2. Without the feedback edges no cycle
		// is left, so every shown node is released and gets a level.
		Map<GraphNode, Integer> incoming = new HashMap<GraphNode, Integer>();
		for (GraphNode n : shown)
			incoming.put(n, 0);
		for (GraphNode n : shown)
			for (Edge e : out.get(n))
				if (!feedback.contains(e))
					incoming.merge(e.to, 1, Integer::sum);
		Map<GraphNode, Integer> level = new HashMap<GraphNode, Integer>();
		Deque<GraphNode> ready = new ArrayDeque<GraphNode>();
		for (GraphNode n : shown)
			if (incoming.get(n) == 0) {
				ready.add(n);
				level.put(n, 0);
			}
		while (!ready.isEmpty()) {
			GraphNode n = ready.poll();
			for (Edge e : out.get(n)) {
				if (feedback.contains(e))
					continue;
				level.merge(e.to, level.get(n) + 1, Math::max);
				if (incoming.merge(e.to, -1, Integer::sum) == 0)
					ready.add(e.to);
			}
		}
		return level;
	}

	private static double barycentre(GraphNode n, Map<GraphNode, List<GraphNode>> users, Map<GraphNode, Double> slot) {
		List<GraphNode> list = users.get(n);
		if (list == null)
			return 0;
		double sum = 0;
		for (GraphNode u : list)
			sum += slot.getOrDefault(u, 0d);
		return sum / list.size();
	}

	private static String textOf(GraphNode n) {
		HiViewObject m = n.getModelNode();
		// The model node's short name when there is one, else the graph node's own name; it is
		// both the node text and the tie-break in the row order.
		return m != null ? m.getName(false) : n.getName();
	}

	// ------------------------------------------------------------------------------------------
	// Styles and highlights

	private void restyleEdges() {
		// Feedback edges are red only with the FEEDBACK option and while not comparing. A lit edge
		// is always blue and 2 wide, whatever else holds.
		boolean feedbackShown = options.isOption(GraphOptions.FEEDBACK) && !options.isComparing();
		boolean counts = options.isOption(GraphOptions.EDGE_COUNTS);
		for (EdgeLine line : edges) {
			boolean lit = (options.isOption(GraphOptions.ON_SELECTION) && (line.from.isSelected() || line.to.isSelected()))
					|| (options.isOption(GraphOptions.ON_MOUSE_OVER) && hover != null && (line.from == hover || line.to == hover));
			Color c = lit ? HIGHLIGHT : line.feedback && feedbackShown ? FEEDBACK : EDGE;
			line.path.setStrokePaint(c);
			line.path.setStroke(new BasicStroke(lit ? 2f : 1f));
			line.count.setVisible(counts);
		}
	}

	private void markReach(DiagramNode from, boolean incoming, int steps, Color color) {
		Set<GraphNode> seen = new HashSet<GraphNode>();
		seen.add(from.getGraphNode());
		// Breadth-first, one ring per step: with 2 steps the node's direct users (or used nodes)
		// and theirs are marked. Only drawn nodes are marked and walked through, and the start
		// node gets no halo. Used nodes are marked after users, so a node that is both ends with
		// the used colour.
		List<GraphNode> front = List.of(from.getGraphNode());
		for (int s = 0; s < steps && !front.isEmpty(); s++) {
			List<GraphNode> next = new ArrayList<GraphNode>();
			for (GraphNode n : front)
				for (Edge e : n.edges(incoming ? Edge.IN : Edge.OUT)) {
					GraphNode end = incoming ? e.from : e.to;
					DiagramNode dn = nodes.get(end);
					if (dn != null && seen.add(end)) {
						dn.setHalo(color);
						next.add(end);
					}
				}
			front = next;
		}
	}

	private void select(DiagramNode dn, boolean add) {
		if (dn == null)
			state.getSelectionModel().clear();
		else
			state.getSelectionModel().select(dn.getGraphNode(), add);
		// Every node's selected flag is set again from the model, so the drawn flags follow it
		// after any kind of change.
		for (DiagramNode n : nodes.values())
			n.setSelected(state.getSelectionModel().isSelected(n.getGraphNode()));
		refreshDecorations();
		options.fireSelection(new SelectionEvent(this, state, false));
	}

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/** A drawn edge: a line from the user to the used node, and its reference count. */
	private final class EdgeLine {

		final DiagramNode from, to;

		final boolean feedback;

		final PPath path;

		final PText count;

		EdgeLine(Edge edge, DiagramNode from, DiagramNode to, boolean feedback) {
			this.from = from;
			this.to = to;
			this.feedback = feedback;
			PBounds a = from.getFullBoundsReference(), b = to.getFullBoundsReference();
			// When the used node lies lower, the line runs from the user's bottom to the used
			// node's top. Otherwise, which is always the case for a feedback edge, it runs from
			// the user's top to the used node's bottom.
			boolean down = b.getY() > a.getY();
			Point2D p = new Point2D.Double(a.getCenterX(), down ? a.getMaxY() : a.getY());
			Point2D q = new Point2D.Double(b.getCenterX(), down ? b.getY() : b.getMaxY());
			path = PPath.createLine((float) p.getX(), (float) p.getY(), (float) q.getX(), (float) q.getY());
			edgeLayer.addChild(path);
			count = new PText(String.valueOf(edge.getWeight()));
			count.setFont(DiagramNode.FONT);
			// The weight sits at the midpoint, 3 units right and 6 up, on the first overlay so
			// that nodes do not cover it.
			count.setOffset((p.getX() + q.getX()) / 2 + 3, (p.getY() + q.getY()) / 2 - 6);
			(overlays.length > 0 ? overlays[0] : edgeLayer).addChild(count);
		}
	}

	/** Clicks select nodes (shift adds); a double-click is passed on as a view event. */
	private final class NodeHandler extends PBasicInputEventHandler {

		@Override
		public void mouseClicked(PInputEvent e) {
			PNode picked = e.getPickedNode();
			DiagramNode dn = picked instanceof DiagramNode ? (DiagramNode) picked : null;
			// A click off any node gives null and clears the selection. The first click of a
			// double-click has already selected the node before the view event is fired.
			if (e.getClickCount() == 2 && dn != null)
				options.fireViewEvent(new GraphViewEvent(DiagramCanvas.this, dn.getGraphEvent()));
			else
				select(dn, e.isShiftDown());
		}

		@Override
		public void mouseEntered(PInputEvent e) {
			if (e.getPickedNode() instanceof DiagramNode) {
				hover = (DiagramNode) e.getPickedNode();
				restyleEdges();
			}
		}

		@Override
		public void mouseExited(PInputEvent e) {
			if (hover != null) {
				hover = null;
				restyleEdges();
			}
		}
	}

	/**
	 * The state of the diagram. It is a view of its own, whose root stands for the diagram, so the
	 * label text is asked for with that root.
	 */
	private static final class DiagramState extends View implements GraphViewState {

		private final Selection selection = new Selection();

		String problem;

		DiagramState() {
			// problem is null while the diagram is drawn and holds the reason otherwise; relayout
			// sets it.
			super(null, null);
		}

		@Override
		public Selection getSelectionModel() {
			return selection;
		}

		@Override
		public String getLayoutProblem() {
			return problem;
		}
	}

	/** The whole diagram at a small scale; a click moves the main view to the place clicked. */
	private final class Overview extends PCanvas implements ToolbarAware {

		Overview() {
			setBackground(Color.WHITE);
			setPanEventHandler(null);
			setZoomEventHandler(null);
			// The camera shows the main edge and node layers themselves, so the overview follows
			// every relayout. The overlays with the counts are not shown.
			getCamera().addLayer(edgeLayer);
			getCamera().addLayer(canvas.getLayer());
			getCamera().addInputEventListener(new PBasicInputEventHandler() {
				@Override
				public void mouseClicked(PInputEvent e) {
					Point2D at = e.getPosition();
					PBounds view = canvas.getCamera().getViewBounds();
					// Moves the view by the distance from its centre to the clicked point, so that
					// point comes to the centre: with the centre at (400, 300) and a click at
					// (100, 50), the view is translated by (300, 250).
					canvas.getCamera().translateView(view.getCenterX() - at.getX(), view.getCenterY() - at.getY());
				}
			});
		}

		void fit() {
			PBounds all = getCamera().getUnionOfLayerFullBounds();
			// An empty diagram leaves the view as it is.
			if (!all.isEmpty())
				getCamera().setViewBounds(all);
		}

		/** Fits again once sized: a fit at no size only centres the diagram on the top left corner. */
		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			fit();
		}

		@Override
		public void setToolbar(ZoomControls toolbar) {
			// The zoom controls steer the main canvas's camera, not this one.
			toolbar.setCamera(canvas.getCamera());
		}
	}
}
