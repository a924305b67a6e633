/*
 * A Layer tied to a grid that adds nothing to Layer itself.
 */
package com.miretra.foundation.layering;

/**
 * A row of cells in a {@link Grid}, as made by {@link LayeringSystem#createRow(Grid)}.
 */
public class Row extends Layer {

	public Row(Grid grid) {
		super(grid);
	}
}
