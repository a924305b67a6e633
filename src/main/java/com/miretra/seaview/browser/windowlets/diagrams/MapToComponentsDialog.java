/*
 * Records, after a modal showing of the component map dialog, whether the user confirmed it, so
 * callers can read accepted once setVisible(true) returns.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.seaview.browser.BrowserController;

import java.awt.Component;

/**
 * The component map dialog opened from a diagram view: it tells whether the user accepted it.
 */
public class MapToComponentsDialog extends ComponentMapDialog {

	/** Whether the user closed the dialog with OK, once it has been shown. */
	public boolean accepted = false;

	/** @param diagram the diagram shown, a runtime layering */
	public MapToComponentsDialog(BrowserController client, Component component, RuntimeDiagram diagram) {
		// The diagram must also be a LayeringModel; otherwise this cast throws.
		super(client, component, (LayeringModel) diagram);
	}

	/** The dialog is modal: when it has been shown and closed, {@link #accepted} tells how. */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Only a showing updates accepted; hiding leaves the last answer in place, and it starts
		// out false.
		if (visible)
			accepted = confirmed;
	}
}
