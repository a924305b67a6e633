/*
 * Resets the element and, when it has children, every cell that its child grid returns from
 * getCells(true). Each cell's colour is set to its base colour and its foreground is set to null.
 */
package com.miretra.foundation.layering.operations;

import java.util.Iterator;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerElement;

/**
 * Gives an element and everything nested in it their base colours back.
 */
public class ResetColorsOperation extends ElementOperation {

	public ResetColorsOperation(LayerElement element) {
		super(element);
	}

	@Override
	protected void apply() {
		reset(element);
		if (element.hasChildren())
			for (Iterator i = element.getChildGrid().getCells(true).iterator(); i.hasNext();)
				reset((Cell) i.next());
	}

	private static void reset(Cell c) {
		c.setColor(c.getBaseColor());
		c.setForeground(null);
	}
}
