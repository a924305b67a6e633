/*
 * A Piccolo node that paints every item of a DiagramModel. Each item is told whether its element
 * is selected and whether it is the drop target. The model keeps the node's bounds at the
 * diagram's size.
 */
package com.miretra.widgets.layering.actions;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The canvas node that paints the items of a diagram widget's model; its bounds are the size of
 * the laid out diagram.
 */
public class DiagramLayerNode extends PNode {

	private final DiagramModel model;

	public DiagramLayerNode(DiagramModel model) {
		this.model = model;
		model.setLayerNode(this);
	}

	@Override
	protected void paint(PPaintContext context) {
		Graphics2D g = context.getGraphics();
		// Iterates a copy, so items rebuilt during painting do not disturb the loop.
		for (DiagramItem item : new ArrayList<DiagramItem>(model.items.values()))
			item.paint(g, model, model.isSelectedElement(item.getElement()), item == model.getDropTarget());
	}
}
