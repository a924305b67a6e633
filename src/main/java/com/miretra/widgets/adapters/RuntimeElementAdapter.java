/*
 * Turns a runtime element into the model-tree node bound to its cell, optionally walking up
 * through enclosing cells.
 */
package com.miretra.widgets.adapters;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.runtime.RuntimeElement;

/**
 * Shows a runtime element of a diagram as the item of the model tree it stands for: the item bound
 * to its cell.
 */
public class RuntimeElementAdapter {

	private final RuntimeElement element;

	public RuntimeElementAdapter(RuntimeElement element) {
		this.element = element;
	}

	/**
	 * The item the element's cell is bound to; with nearest, that of the closest enclosing cell
	 * when the element's own cell is bound to none.
	 */
	public ViewNode toNode(boolean nearest) {
		// An element that is not a Cell starts the loop with null, so it always ends in the
		// exception.
		Cell cell = element instanceof Cell ? (Cell) element : null;
		while (cell != null) {
			// A cell counts as bound only when both its model reference and that reference's node
			// are present.
			if (cell.getModelRef() != null && cell.getModelRef().getNode() != null)
				return cell.getModelRef().getNode();
			// Without nearest, the loop runs once. With nearest, it climbs until it finds a bound
			// cell or reaches a null parent, and the exception then names the original element.
			cell = nearest ? cell.getParentCell() : null;
		}
		throw new IllegalArgumentException(element.getLabel() + " stands for no item of the model");
	}
}
