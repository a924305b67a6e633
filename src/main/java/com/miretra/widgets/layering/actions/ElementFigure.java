/*
 * Lets code reach the cell that a figure on screen stands for.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;

/**
 * The figure that shows one cell of a diagram in a layering view.
 */
public interface ElementFigure {

	Cell getCell();
}
