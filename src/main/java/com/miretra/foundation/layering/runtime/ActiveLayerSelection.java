/*
 * Subclass of LayerSelection that adds no state or behaviour, so only its type tells it apart from
 * the selection a report looks at.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Cell;
import com.miretra.seaview.DisplayPreferences;

/**
 * The cell of the layering that is active (the one applied to the views), which a report shows
 * beside the {@link LayerSelection} it looks at.
 */
public class ActiveLayerSelection extends LayerSelection {

	public ActiveLayerSelection(Cell cell, DisplayPreferences settings) {
		super(cell, settings);
	}
}
