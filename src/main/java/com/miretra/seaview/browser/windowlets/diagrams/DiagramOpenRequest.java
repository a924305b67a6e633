/*
 * An event asking the region to open the given runtime layering, with the sender as its source.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.BrowserEvent;

/**
 * A view's request to open a diagram (for example the one a listed violation belongs to): a
 * navigation whose focus is the diagram's runtime layering.
 */
public class DiagramOpenRequest extends BrowserEvent {

	public DiagramOpenRequest(Object source, RuntimeLayering diagram) {
		super(source, diagram);
	}
}
