/*
 * Holds dragged layers, cloning the array on the way in and out so no holder can change another's
 * copy; the layers themselves are shared.
 */
package com.miretra.widgets.layering.dnd;

import com.miretra.foundation.layering.Layer;

/**
 * The layers being dragged, as handed to a drop target.
 */
public class LayerSelection {

	private final Layer[] layers;

	public LayerSelection(Layer[] layers) {
		this.layers = layers.clone();
	}

	public Layer[] getLayers() {
		return layers.clone();
	}
}
