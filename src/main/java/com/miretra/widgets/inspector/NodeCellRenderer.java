/*
 * Renders matrix cells, showing an edge as the text of its weight and passing any other value to
 * the base renderer unchanged; the renderer itself is returned as the component.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.graph.GraphEdge;
import com.miretra.widgets.matrix.MatrixCellRenderer;
import com.miretra.widgets.matrix.MatrixGrid;

import java.awt.Component;

public class NodeCellRenderer extends MatrixCellRenderer {

	@Override
	public Component getRendererComponent(MatrixGrid grid, Object obj, boolean selected) {
		if ((obj != null) && obj instanceof GraphEdge) {
			obj = String.valueOf(((GraphEdge) obj).getWeight());
		}
		super.getRendererComponent(grid, obj, selected);
		return this;
	}

}
