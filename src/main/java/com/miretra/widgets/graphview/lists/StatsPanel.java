/*
 * Recomputes a line of graph figures through an inner ControllerView. Applied states, selection
 * changes and controller events all lead to a new count of the current view, and a cleared state
 * blanks the line. The totals come from the source graph, while the selected counts come from the
 * view's graph and its fact flags. Text changes made off the event thread are queued onto it.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.model.Dependency;
import com.miretra.foundation.model.GraphViewBase;
import com.miretra.foundation.model.ViewState;
import com.miretra.widgets.graphview.ControllerEvent;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.graphview.GraphSettings;
import com.miretra.widgets.graphview.SelectionEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A line of figures on the graph a controller shows: its items, its dependencies and their
 * weight, and how many items are selected.
 */
public class StatsPanel extends JPanel {

	/**
	 * Starts with a single space, the same text that clearState shows.
	 */
	private final JLabel text = new JLabel(" ");

	/** The settings are those of the graph controller whose graph is counted. */
	public StatsPanel(GraphSettings settings) {
		super(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(text, BorderLayout.CENTER);
		// The Counter is not stored here. The settings must be a GraphController, because of this
		// cast.
		new Counter((GraphController) settings);
	}

	/** The text shown. */
	public String getText() {
		return text.getText();
	}

	private void show(final String s) {
		// Sets the text directly on the event thread, and otherwise queues the final string.
		if (SwingUtilities.isEventDispatchThread())
			text.setText(s);
		else
			SwingUtilities.invokeLater(() -> text.setText(s));
	}

	/** Counts the graph whenever it or its selection changes. */
	private final class Counter extends ControllerView {

		Counter(GraphController controller) {
			super(controller);
		}

		@Override
		public Component getComponent() {
			// The view's component is the outer panel.
			return StatsPanel.this;
		}

		@Override
		protected void applyState(ViewState state) {
			count(state.getView());
		}

		@Override
		protected void clearState(ViewState state) {
			show(" ");
		}

		@Override
		public void selectionChanged(SelectionEvent event) {
			// Preview events are not filtered out.
			if (getOwner() != null)
				count(getOwner());
		}

		@Override
		protected void onControllerEvent(ControllerEvent evt) {
			if (getOwner() != null)
				count(getOwner());
		}

		private void count(GraphViewBase view) {
			int weight = 0;
			// Each edge weighs at least 1, as in the matrix cells, so weights 0 and 4 give 5.
			for (Edge e : view.getSourceGraph().getEdges())
				weight += Math.max(1, e.getWeight());
			int selected = 0;
			// Selected dependencies and items are counted in the view's graph, whose edges are
			// cast to Dependency and whose nodes are cast to NodeFact; selection state 1 counts as
			// selected.
			for (Edge e : view.getGraph().getEdgeList())
				if (((Dependency) e).getFactFlags().getSelectionState() == 1)
					selected++;
			int selectedItems = 0;
			for (Object n : view.getGraph().getNodeList())
				if (((com.miretra.foundation.model.NodeFact) n).getFactFlags().getSelectionState() == 1)
					selectedItems++;
			// For example, 12 items, 20 edges of weight 1 and one of weight 0, with one item
			// selected, give "Items: 12   Dependencies: 21 (weight 21)   Selected: 1 items, 0
			// dependencies".
			show("Items: " + view.getSourceGraph().getNodeCount() + "   Dependencies: " + view.getSourceGraph().getEdgeCount()
					+ " (weight " + weight + ")   Selected: " + selectedItems + " items, " + selected + " dependencies");
		}
	}
}
