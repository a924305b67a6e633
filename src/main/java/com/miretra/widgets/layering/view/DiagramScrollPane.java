/*
 * Adds an overview panel over the layering panel's content and repaints it whenever that content
 * is refreshed or cleared, so the overview follows the main view.
 */
package com.miretra.widgets.layering.view;

import com.miretra.widgets.graphics.OverviewPanel;
import com.miretra.widgets.icons.IconFactory;

import javax.swing.JComponent;

/**
 * Shows a diagram view with its scroll controls, and a small overview of the whole diagram in its
 * lower right corner.
 */
public class DiagramScrollPane extends LayeringPanel {

	private final OverviewPanel overview;

	/**
	 * @param view        the view shown; must not be null
	 * @param iconFactory may be null
	 * @param modeControl may be null
	 */
	public DiagramScrollPane(DiagramView view, IconFactory iconFactory, JComponent modeControl) {
		super(view, iconFactory, modeControl);
		// The overview is built over the same view it summarises.
		overview = new OverviewPanel(view);
		// The overview is added as an overlay of the panel, with 3 passed as its position
		// argument.
		addOverlay(overview, 3);
	}

	/** The overview of the whole diagram. */
	public JComponent getOverviewComponent() {
		return overview;
	}

	/** Takes the content shown away, until the next refresh shows the view's diagram. */
	public void clearView() {
		// The overview is repainted too, so it stops showing the cleared content.
		contentPanel.clearView();
		overview.repaint();
	}

	@Override
	public void refresh() {
		// The parent refreshes first, so the overview repaints against the updated content.
		super.refresh();
		overview.repaint();
	}
}
