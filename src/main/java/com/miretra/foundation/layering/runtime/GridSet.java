/*
 * Describes the background grid of a diagram with fixed answers: hidden, not snapping, not
 * physical, drawn light gray and typed as grid-set. The context is protected, and subclasses can
 * override these answers.
 */
package com.miretra.foundation.layering.runtime;

import java.awt.Color;

import com.miretra.foundation.layering.LayeringContext;

/**
 * The background grid drawn behind the cells of a diagram.
 */
public class GridSet {

	protected final LayeringContext context;

	public GridSet(LayeringContext context) {
		this.context = context;
	}

	public boolean isVisible() {
		return false;
	}

	/**
	 * Whether cells snap to the grid when moved.
	 */
	public boolean isSnapping() {
		return false;
	}

	protected boolean isPhysical() {
		return false;
	}

	protected String getTypeName() {
		return "grid-set";
	}

	public Color getColor() {
		return Color.lightGray;
	}
}
