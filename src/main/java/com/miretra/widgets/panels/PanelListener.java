package com.miretra.widgets.panels;

import java.awt.Component;

/**
 * What a {@link TreePairPanel} shows, and who hears when its layout changes: the summary shown
 * above the two views, and each of the two views.
 */
public interface PanelListener {

	/** The component summing up the two views, shown above them. */
	Component createSummary();

	/** The view of one side: -1 for the first (left or upper) one, 1 for the second. */
	Component createView(int side);

	/** The panel swapped its views or changed its orientation (one of the JSplitPane orientations). */
	void onPanelChanged(TreePairPanel source, int orientation);
}
