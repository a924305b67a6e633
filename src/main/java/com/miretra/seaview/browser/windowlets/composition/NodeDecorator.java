/*
 * For each diagram node, renders its model item into a throwaway JLabel through the decoration
 * model and copies the label's text and colours onto the node. When the node has no model item,
 * the graph node's payload is rendered instead. The snapshot check runs last, so its colour wins
 * over the one taken from the label.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.common.DecorationModel;
import com.miretra.widgets.graph.diagram.DiagramCanvas;
import com.miretra.widgets.graph.diagram.DiagramNode;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Gives the nodes of a graph diagram the text and colours the browser shows their items with; while
 * a snapshot is being compared, items new since then are outlined green.
 */
public class NodeDecorator implements DiagramCanvas.Decorator {

	private static final Color NEW_ITEM = new Color(0x20, 0xA0, 0x40);

	private final ProjectBrowser browser;

	private final DecorationModel model;

	public NodeDecorator(ProjectBrowser browser, DecorationModel model) {
		this.browser = browser;
		this.model = model;
	}

	@Override
	public void decorate(DiagramNode node) {
		GraphNode g = node.getGraphNode();
		HiViewObject item = g.getModelNode();
		if (model != null) {
			JLabel label = new JLabel();
			model.render(label, item != null ? item : g.payload, false);
			// A missing or empty text leaves the node's own text in place.
			if (label.getText() != null && !label.getText().isEmpty())
				node.setText(label.getText());
			// A transparent label gives no background colour, so only an opaque label's background
			// is used.
			node.setColors(label.isOpaque() ? label.getBackground() : null, label.getForeground());
		}
		// Both a compared snapshot and the item's new flag are needed; without a snapshot, new
		// items are drawn like all the others.
		if (item != null && browser.getComparedSnapshot() != null && item.isNew())
			node.setColors(null, NEW_ITEM);
	}
}
