/*
 * Stores the colour when built and sets it as the element's background once the base checks pass;
 * a null colour is passed on as it is.
 */
package com.miretra.foundation.layering.operations;

import java.awt.Color;

import com.miretra.foundation.layering.LayerElement;

/**
 * Sets the background colour of an element.
 */
public class SetColorOperation extends ElementOperation {

	protected final Color color;

	public SetColorOperation(LayerElement element, Color color) {
		super(element);
		this.color = color;
	}

	@Override
	protected void apply() {
		element.setColor(color);
	}
}
