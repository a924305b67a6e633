/*
 * Reuses the colour field and the checks of the background operation, but sends the colour to the
 * element's foreground instead.
 */
package com.miretra.foundation.layering.operations;

import java.awt.Color;

import com.miretra.foundation.layering.LayerElement;

/**
 * Sets the text (foreground) colour of an element.
 */
public class SetForegroundColorOperation extends SetColorOperation {

	public SetForegroundColorOperation(LayerElement element, Color color) {
		super(element, color);
	}

	@Override
	protected void apply() {
		element.setForeground(color);
	}
}
