/*
 * Sets only the orientation, after SplitPane's constructor has applied its border, divider and
 * layout settings.
 */
package com.miretra.widgets;

/**
 * {@link SplitPane} made with its orientation, {@code JSplitPane.HORIZONTAL_SPLIT} or
 * {@code VERTICAL_SPLIT}.
 */
public class OrientedSplitPane extends SplitPane {

	public OrientedSplitPane(int orientation) {
		setOrientation(orientation);
	}
}
