/*
 * A diagram navigation with nothing picked, whose getDiagram returns the runtime layering it was
 * made with.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.runtime.RuntimeLayering;

/**
 * Sent when the diagram selected in a list of diagrams changes: a navigation to the selected
 * diagram's runtime layering, or to none (null) when none is selected.
 */
public class DiagramSelectionEvent extends DiagramNavigationItem {

	public DiagramSelectionEvent(Object source, RuntimeLayering diagram) {
		super(source, diagram);
	}

	/** The diagram now selected; null when none is. */
	@Override
	public RuntimeLayering getDiagram() {
		// Narrows the inherited getDiagram to RuntimeLayering, which saves callers a cast.
		return (RuntimeLayering) getFocusObject();
	}
}
