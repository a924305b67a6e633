/*
 * Callback interface for changes to which diagram is shown and to its layout, and for a request to
 * show a hit again; the lists it passes are raw.
 */
package com.miretra.widgets.layering;

import java.util.List;

import javax.swing.JComponent;

/**
 * Told when the diagram shown, or its layout, changes, and when a hit must be shown again.
 */
public interface ILWStateListener {

	void refreshHit(JComponent diagram);

	void selectedDiagramChanged(JComponent oldDiagram, List oldSelection, List newSelection);

	void selectedDiagramLayoutChanged(List oldLayouts, List newLayouts);

}
