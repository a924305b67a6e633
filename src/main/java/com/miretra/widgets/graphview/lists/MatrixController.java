/*
 * Turns the controller's view state into a square GridIndex and keeps the matrix selection and the
 * graph selection in step. applyState runs build, which walks the hierarchy with collect and
 * levelized to get one row per leaf, sums the edge weights into cells and tags each cell with a
 * level. show then installs the model and the row map on the event thread. The updating flag is
 * raised around every change this class makes to the matrix, so the selectedCell listener ignores
 * those changes and a graph selection shown in the matrix is not sent back to the graph. The row
 * map is always replaced as a whole, never changed in place.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.foundation.diagram.DiagramCell;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.layering.SortedLayeredGraph;
import com.miretra.foundation.graph.layout.RankOrders;
import com.miretra.foundation.model.GraphFact;
import com.miretra.foundation.model.GraphLevel;
import com.miretra.foundation.model.HierarchyNode;
import com.miretra.foundation.model.LevelNode;
import com.miretra.foundation.model.NodeFact;
import com.miretra.foundation.model.Selection;
import com.miretra.foundation.model.ViewState;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.graphview.GraphSettings;
import com.miretra.widgets.graphview.SelectionEvent;
import com.miretra.widgets.matrix.CellPosition;
import com.miretra.widgets.matrix.GridIndex;
import com.miretra.widgets.matrix.MatrixView;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Shows the graph of a {@link GraphController} as a dependency matrix. The rows, and the columns in
 * the same order, are the items of the graph in levelized order: each level of the view's hierarchy
 * is ranked (users before the items they use, cycles broken at their lightest dependencies) and a
 * container is replaced by its contents, depth first. Cell (r, c) holds the weight of the
 * dependencies of item r on item c. A cell below the diagonal is a dependency against the order, a
 * feedback dependency. Selecting an item in the matrix selects it in the graph, and the other way
 * round.
 */
public class MatrixController extends ControllerView {

	/** {@link DiagramCell#getLevel()} of a dependency against the order (below the diagonal). */
	public static final int FEEDBACK = 1;

	/** {@link DiagramCell#getLevel()} of a dependency along the order. */
	public static final int FORWARD = 2;

	/** {@link DiagramCell#getLevel()} of a dependency along the order that is answered by a feedback one. */
	public static final int MUTUAL = 3;

	/**
	 * Has no initializer, so a matrix made through getMatrix while the super constructor runs is
	 * not reset to null afterwards. Always read it through getMatrix.
	 */
	private MatrixView matrix;

	/** Row of each item of the graph (an item inside a row's item counts for that row). */
	private Map<Object, Integer> rowOf;

	/**
	 * True while this class itself sets the matrix model or the selected cell; the selectedCell
	 * listener skips changes made then.
	 */
	private boolean updating;

	/**
	 * The settings are those of the graph controller whose graph is shown: feedback dependencies are
	 * marked while its feedback highlighting is on (and feedback can be shown).
	 */
	public MatrixController(GraphSettings settings) {
		// The settings must be a GraphController, because of this cast.
		super((GraphController) settings);
		getMatrix().addPropertyChangeListener("selectedCell", e -> {
			if (!updating)
				applyToGraph((CellPosition) e.getNewValue());
		});
		// Any settings change, such as switching a mode, rebuilds the matrix from the current
		// owner, so feedback marking follows mode 1.
		settings.addChangeListener(e -> {
			if (getOwner() != null)
				refresh(getOwner());
		});
	}

	/** The matrix view (made on first use, as the controller may attach it while constructing). */
	public final MatrixView getMatrix() {
		if (matrix == null)
			matrix = new MatrixView();
		return matrix;
	}

	/** The matrix also holds the auto fit state. */
	public final MatrixView getFitModel() {
		return getMatrix();
	}

	@Override
	public Component getComponent() {
		return getMatrix();
	}

	@Override
	protected void applyState(ViewState state) {
		Map<Object, Integer> rows = new HashMap<Object, Integer>();
		GraphSettings settings = getController();
		// Feedback is marked only when mode 1 is on and feedback is not disabled by focus or
		// comparing.
		GridIndex index = build(state, rows, settings.isMode(1) && !settings.isFeedbackDisabled());
		show(index, rows);
	}

	@Override
	protected void clearState(ViewState state) {
		// Installs an empty model and an empty map, so rowOf answers -1 for every item afterwards.
		show(GridIndex.EMPTY, new HashMap<Object, Integer>());
	}

	/** Shows the matrix with the graph's selected item picked. */
	private void show(final GridIndex index, final Map<Object, Integer> rows) {
		// The model and the row map are swapped in the same runnable, so the event thread never
		// sees a new model together with an old map.
		Runnable r = () -> {
			rowOf = rows;
			// Raised around setModel because a new model may fire a selectedCell change, and that
			// change must not reach the graph.
			updating = true;
			try {
				getMatrix().setModel(index);
			} finally {
				updating = false;
			}
			// Called outside the guard because showSelection raises the flag itself; it picks the
			// row from the graph's current selection.
			showSelection();
		};
		// Runs at once on the event thread, and otherwise is queued to run on it later.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * The matrix of the state's hierarchy; rows gets the row of each item of the graph. Without
	 * markFeedback every dependency is shown as {@link #FORWARD}.
	 */
	private static GridIndex build(ViewState state, Map<Object, Integer> rows, boolean markFeedback) {
		List<HierarchyNode> leaves = new ArrayList<HierarchyNode>();
		List<Object> items = new ArrayList<Object>();
		// leaves and items grow together, so index i in both lists is row i.
		collect(state.getRoot(), leaves, items);
		for (int i = 0; i < leaves.size(); i++) {
			HierarchyNode leaf = leaves.get(i);
			// The members of a level node get that node's row, so edges to or from them count for
			// that row.
			if (leaf instanceof LevelNode)
				for (Object member : ((LevelNode) leaf).getMembers())
					rows.put(member, i);
			rows.put(items.get(i), i);
		}
		int n = items.size();
		int[][] weight = new int[n][n];
		List<List<List<Edge>>> edges = new ArrayList<List<List<Edge>>>();
		for (int i = 0; i < n; i++) {
			List<List<Edge>> row = new ArrayList<List<Edge>>();
			for (int j = 0; j < n; j++)
				row.add(null);
			edges.add(row);
		}
		for (Edge e : state.getView().getSourceGraph().getEdges()) {
			// Endpoints are looked up by their data. An edge with an endpoint that has no row, or
			// with both ends in the same row, adds nothing, so the diagonal always stays empty.
			Integer from = rows.get(e.from.data), to = rows.get(e.to.data);
			if (from == null || to == null || from.intValue() == to.intValue())
				continue;
			// Each edge counts at least 1. Weights 0, 3 and -2 on one cell sum to 1 + 3 + 1 = 5.
			weight[from][to] += Math.max(1, e.getWeight());
			List<Edge> list = edges.get(from).get(to);
			// Edge lists are made only for cells that get edges; every other cell stays null.
			if (list == null)
				edges.get(from).set(to, list = new ArrayList<Edge>());
			list.add(e);
		}
		Object[][] cells = new Object[n][n];
		for (int r = 0; r < n; r++)
			for (int c = 0; c < n; c++)
				if (weight[r][c] > 0) {
					// With marking on, a set cell [2][0] is FEEDBACK because column 0 comes before
					// row 2. Cell [0][2] is then MUTUAL because its mirror cell is set, and a cell
					// whose mirror is empty is FORWARD.
					int level = !markFeedback ? FORWARD : c < r ? FEEDBACK : weight[c][r] > 0 ? MUTUAL : FORWARD;
					cells[r][c] = new Cell(items.get(r), items.get(c), weight[r][c], level, edges.get(r).get(c));
				}
		// The same items label both the rows and the columns.
		return new GridIndex(items.toArray(), cells);
	}

	/** Adds the leaves of the level in levelized order, descending into containers. */
	private static void collect(GraphLevel level, List<HierarchyNode> leaves, List<Object> items) {
		// A node whose child level has items is replaced in place by those items, depth first. A
		// node with no child level, or with an empty one, becomes a single row.
		for (NodeKey key : levelized(level)) {
			NodeFact fact = (NodeFact) key;
			HierarchyNode node = fact.getNode();
			GraphLevel inner = node != null ? node.getChildLevel() : null;
			if (inner != null && inner.getSize() > 0) {
				collect(inner, leaves, items);
			} else {
				leaves.add(node);
				items.add(fact.data);
			}
		}
	}

	/** The nodes of the level rank by rank, top rank (the users) first. */
	private static List<NodeKey> levelized(GraphLevel level) {
		List<NodeKey> nodes = level.getGraph().getNodeList();
		List<NodeKey> order = new ArrayList<NodeKey>();
		// An empty level gives no rows and does not build a ranking.
		if (nodes.isEmpty())
			return order;
		// The ranking runs on the graph of the first node, which is taken as the graph of the
		// whole level.
		CollabGraph graph = nodes.get(0).getGraph();
		// Nodes come out rank by rank in the default rank order, and within a rank in the layered
		// graph's order.
		SortedLayeredGraph ranked = new SortedLayeredGraph(graph, RankOrders.getDefault());
		for (int i = 0; i < ranked.getRankCount(); i++) {
			SortedLayeredGraph.Rank rank = ranked.getRank(i);
			for (int j = 0; j < rank.getNodeCount(); j++)
				order.add(rank.getNode(j).getNodeKey());
		}
		return order;
	}

	/** The row of the item (or of the row's item holding it), or -1. */
	public int rowOf(Object item) {
		// Returns -1 before the first show and for items that are not in the matrix.
		Integer r = rowOf == null ? null : rowOf.get(item);
		return r == null ? -1 : r;
	}

	/** Selecting in the matrix: the row's items, or the dependencies of the cell, become the graph's selection. */
	private void applyToGraph(CellPosition cell) {
		// Nothing is applied before a graph is attached and a matrix is built.
		if (getOwner() == null || rowOf == null)
			return;
		// A null cell sends an empty selection.
		Selection selection = new Selection();
		if (cell != null) {
			GridIndex index = getMatrix().getModel();
			// A diagonal cell stands for the row's item. Every key mapped to that row, both the
			// item and its members, is looked up in the graph and added if it is a node.
			if (cell.row == cell.column) {
				for (Map.Entry<Object, Integer> e : rowOf.entrySet()) {
					// The Integer is unboxed, so rows are compared by value.
					Object fact = e.getValue() == cell.row ? getOwner().getGraph().find(e.getKey()) : null;
					if (fact instanceof NodeFact)
						selection.add(fact);
				}
			} else if (index.getCell(cell.row, cell.column) instanceof Cell) {
				for (Edge e : ((Cell) index.getCell(cell.row, cell.column)).getEdges()) {
					Object fact = getOwner().getGraph().find(e);
					if (fact != null)
						selection.add(fact);
				}
			}
		}
		// This view is passed as the source, and selectionChanged ignores events whose source is
		// this view.
		getOwner().applySelection(this, selection);
	}

	/** A selection made elsewhere: the row of the first selected item is selected in the matrix. */
	@Override
	public void selectionChanged(SelectionEvent event) {
		if (event.getSource() != this)
			showSelection();
	}

	private void showSelection() {
		if (getOwner() == null)
			return;
		int row = -1;
		for (NodeKey key : getOwner().getGraph().getNodeList()) {
			// Selection state 1 is taken as selected. The first such node in node-list order that
			// has a row wins, so when several items are selected only one row is picked.
			if (((GraphFact) key).getFactFlags().getSelectionState() == 1 && rowOf(key.data) >= 0) {
				row = rowOf(key.data);
				break;
			}
		}
		// Row r is shown as the diagonal cell (r, r). When no item is selected, the matrix
		// selection is cleared.
		final CellPosition cell = row < 0 ? null : new CellPosition(row, row);
		Runnable r = () -> {
			// Guarded so that this change does not travel back to the graph through applyToGraph.
			updating = true;
			try {
				getMatrix().setSelectedCell(cell);
			} finally {
				updating = false;
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/** A cell of the matrix: the weight of the dependencies of one item on another. */
	public static final class Cell implements DiagramCell {

		private final Object from, to;
		private final int weight, level;
		/**
		 * Holds the list built in build without copying it. It is never null for a built cell,
		 * because cells are only made where at least one edge was added.
		 */
		private final List<Edge> edges;

		Cell(Object from, Object to, int weight, int level, List<Edge> edges) {
			this.from = from;
			this.to = to;
			this.weight = weight;
			this.level = level;
			this.edges = edges;
		}

		/** The weight. */
		@Override
		public Object getLabel() {
			return weight;
		}

		/** {@link MatrixController#FEEDBACK}, {@link MatrixController#FORWARD} or {@link MatrixController#MUTUAL}. */
		@Override
		public int getLevel() {
			return level;
		}

		public int getWeight() {
			return weight;
		}

		public Object getFrom() {
			return from;
		}

		public Object getTo() {
			return to;
		}

		/** The dependencies of the graph the cell adds up. */
		public List<Edge> getEdges() {
			return edges;
		}

		@Override
		public String toString() {
			return String.valueOf(weight);
		}
	}
}
