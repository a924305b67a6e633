/*
 * Parses the flag when built: only 'true', in any case, takes the element outside the spec, while
 * null or any other text puts it back.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.layering.LayerElement;

/**
 * Takes an element out of the architecture specification ("true") or puts it back ("false").
 */
public class SpecOperation extends ElementOperation {

	private final boolean outside;

	public SpecOperation(LayerElement element, String outsideSpec) {
		super(element);
		this.outside = Boolean.parseBoolean(outsideSpec);
	}

	@Override
	protected void apply() {
		element.setOutsideSpec(outside);
	}
}
