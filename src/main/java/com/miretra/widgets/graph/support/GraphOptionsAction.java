/*
 * Builds a one-column panel with one check box per option number 0 to 3, each set from the
 * options, and shows it in an OK/Cancel dialog. On OK every box is written back, changed or not;
 * cancelling changes nothing.
 */
package com.miretra.widgets.graph.support;

import com.miretra.widgets.graph.GraphOptions;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Opens a dialog with the drawing options of a graph view, and sets the options chosen there.
 */
public class GraphOptionsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The label at index i is shown for, and sets, option number i, so this order has to follow
	 * the option numbering.
	 */
	private static final String[] LABELS = { "Show edge counts", "Highlight feedback edges",
			"Highlight references on selection", "Highlight references on mouse over" };

	private final GraphOptions options;

	public GraphOptionsAction(GraphOptions options) {
		super("Graph options...");
		this.options = options;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JPanel panel = new JPanel(new GridLayout(0, 1));
		JCheckBox[] boxes = new JCheckBox[LABELS.length];
		for (int i = 0; i < boxes.length; i++) {
			boxes[i] = new JCheckBox(LABELS[i], options.isOption(i));
			panel.add(boxes[i]);
		}
		// The dialog is placed over the source component when the event came from one.
		Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
		if (JOptionPane.showConfirmDialog(parent, panel, "Graph options", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
			for (int i = 0; i < boxes.length; i++)
				options.setOption(i, boxes[i].isSelected());
	}
}
