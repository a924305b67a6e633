/*
 * Builds a split pane from two views made by the listener, with a top row holding the optional
 * summary, glue, and the Swap and Turn buttons. The panel keeps its own first and second
 * references and puts them back into the split pane when swapping. Each change then centres the
 * divider and tells the listener the orientation in effect. Turn flips between horizontal and
 * vertical through setOrientation.
 */
package com.miretra.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Two views side by side (or one above the other) with a summary above them, as its listener
 * makes them. The user can swap the two views and turn the panel; each time the listener is told,
 * so it reads the views again.
 */
public class TreePairPanel extends JPanel {

	private final PanelListener listener;

	private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);

	private final Component summary;

	private Component first;

	private Component second;

	/**
	 * The listener's create methods run only here, in the order summary, first view (-1), second
	 * view (1). Later swaps and turns reuse these same components.
	 */
	public TreePairPanel(PanelListener listener) {
		super(new BorderLayout());
		this.listener = listener;
		this.summary = listener.createSummary();
		this.first = listener.createView(-1);
		this.second = listener.createView(1);
		split.setLeftComponent(first);
		split.setRightComponent(second);
		// Extra space from resizing is shared evenly between the two sides.
		split.setResizeWeight(0.5);

		JButton swap = new JButton("Swap");
		swap.setToolTipText("Swap the two sides");
		swap.addActionListener(e -> swapViews());
		JButton turn = new JButton("Turn");
		turn.setToolTipText("Show the sides next to or above each other");
		turn.addActionListener(e -> setOrientation(split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT
				? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT));

		Box top = Box.createHorizontalBox();
		// A null summary is allowed, and the row then holds only the glue and the two buttons,
		// pushed to the right.
		if (summary != null)
			top.add(summary);
		top.add(Box.createHorizontalGlue());
		top.add(swap);
		top.add(turn);
		add(top, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
	}

	public Component getSummary() {
		return summary;
	}

	/** The split pane holding the two views. */
	public JSplitPane getSplitPane() {
		return split;
	}

	/** The view shown first (left, or above). */
	public Component getFirstView() {
		return first;
	}

	/** The view shown second (right, or below). */
	public Component getSecondView() {
		return second;
	}

	/** Shows the second view first and the first second. */
	public void swapViews() {
		Component c = first;
		first = second;
		second = c;
		// Both sides are set again from the swapped references, so the split pane always matches
		// first and second.
		split.setLeftComponent(first);
		split.setRightComponent(second);
		resetView();
		listener.onPanelChanged(this, split.getOrientation());
	}

	/** Lays the views out next to each other (JSplitPane.HORIZONTAL_SPLIT) or one above the other. */
	public void setOrientation(int orientation) {
		// Returning before the notification means the listener hears only real orientation
		// changes.
		if (orientation == split.getOrientation())
			return;
		split.setOrientation(orientation);
		resetView();
		listener.onPanelChanged(this, orientation);
	}

	/** Gives both views the same room again. */
	public void resetView() {
		// The divider goes halfway along the split pane's current size, for example at 300 on a
		// pane 600 pixels wide.
		split.setDividerLocation(0.5);
		revalidate();
		repaint();
	}
}
