package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.BrowserEvent;

/**
 * Sent when the diagram selected in a list of diagrams changes: a navigation whose focus is the
 * selected diagram's runtime layering, or null when none is selected.
 */
public class DiagramSelectionEvent extends BrowserEvent {

	public DiagramSelectionEvent(Object source, RuntimeLayering diagram) {
		super(source, diagram);
	}

	/** The diagram now selected; null when none is. */
	public RuntimeLayering getDiagram() {
		return (RuntimeLayering) getFocusObject();
	}
}
