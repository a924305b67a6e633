/*
 * setDividerLocation keeps a proportion while the pane has no size. doLayout applies it after the
 * first layout that finds a positive width or height.
 */
package com.miretra.widgets;

/**
 * {@link SplitPane} that takes a proportional divider location before it is shown: the proportion
 * is kept and applied once the pane has a size, where a plain split pane would drop it.
 */
public class ResizableSplitPane extends SplitPane {

	/** Proportion waiting for the first layout; negative when none is waiting. */
	private double pendingLocation = -1;

	public ResizableSplitPane(int orientation) {
		setOrientation(orientation);
	}

	@Override
	public void setDividerLocation(double proportion) {
		int extent = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
		// JSplitPane turns the proportion into pixels from the current size, so at zero size it
		// would be lost; it waits instead.
		if (extent <= 0) {
			pendingLocation = proportion;
		} else {
			pendingLocation = -1;
			// A direct call with a size clears any waiting proportion, so a later layout cannot
			// override it.
			super.setDividerLocation(proportion);
		}
	}

	@Override
	public void doLayout() {
		super.doLayout();
		if (pendingLocation >= 0) {
			int extent = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
			if (extent > 0) {
				double proportion = pendingLocation;
				// Cleared first, so later layouts do not move the divider back to this proportion.
				pendingLocation = -1;
				super.setDividerLocation(proportion);
			}
		}
	}
}
