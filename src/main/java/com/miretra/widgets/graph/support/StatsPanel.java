/*
 * Keeps one label in step with the graph held by a GraphOptions. The constructor registers a
 * change listener on the options and then fills the label once, so the text is right before the
 * first change and after every later one.
 */
package com.miretra.widgets.graph.support;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.widgets.graph.GraphOptions;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A line under a graph view giving the size of the graph shown: its items, its dependencies and
 * the references they carry.
 */
public class StatsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final GraphOptions options;

	private final JLabel text = new JLabel();

	public StatsPanel(GraphOptions options) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 1));
		this.options = options;
		setOpaque(false);
		add(text);
		options.addChangeListener(e -> update());
		update();
	}

	private void update() {
		// The counts are read fresh on each change and nothing is cached. A null graph shows a
		// fixed text instead of the counts.
		CollabGraph g = options.getGraph();
		text.setText(g == null ? "No graph" : g.getNodeCount() + " items, " + g.getEdgeCount() + " dependencies, "
				+ g.getTotalWeight() + " references");
	}
}
