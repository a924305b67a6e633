/*
 * Holds a layering cell together with the display preferences used to name its items; both are
 * fixed at construction.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Cell;
import com.miretra.seaview.DisplayPreferences;

/**
 * The cell of a layering that a report looks at (the top cell of the architecture as loaded),
 * with the display settings that name its items.
 */
public class LayerSelection {

	public final Cell cell;

	public final DisplayPreferences settings;

	public LayerSelection(Cell cell, DisplayPreferences settings) {
		this.cell = cell;
		this.settings = settings;
	}
}
