/*
 * A fixed pairing of a layering view's options with the layer an element sits in; the two getters
 * return them as given.
 */
package com.miretra.widgets.layering.view;

import com.miretra.widgets.layering.LayeringElement;
import com.miretra.widgets.layering.LayeringLayer;
import com.miretra.widgets.layering.LayeringOptions;

/**
 * An element of a layering view, in a layer, shown with the view's options.
 */
public class DefaultLayeringElement implements LayeringElement {

	private final LayeringOptions options;

	private final LayeringLayer layer;

	public DefaultLayeringElement(LayeringOptions options, LayeringLayer layer) {
		this.options = options;
		this.layer = layer;
	}

	@Override
	public LayeringLayer getLayer() {
		return layer;
	}

	public LayeringOptions getOptions() {
		return options;
	}
}
