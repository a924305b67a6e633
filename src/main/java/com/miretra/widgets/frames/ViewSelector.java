/*
 * A thin view over a perspective set's panel. The selection is the panel's root element, and
 * listeners are registered on the set's own frame manager, so they are told whenever
 * selectPerspective selects a different frame element.
 */
package com.miretra.widgets.frames;

/**
 * The choice of perspective in a perspective set, as a selection: the element shown, and the
 * listeners told when another is shown.
 */
public class ViewSelector {

	private final PerspectiveSet perspectives;

	public ViewSelector(PerspectiveSet perspectives) {
		this.perspectives = perspectives;
	}

	/** The element shown: the current perspective (the set itself while it shows none). */
	public FrameElement getSelection() {
		return perspectives.getPerspectivePanel().getRootElement();
	}

	/** Tells the listener each time another perspective is shown. */
	public void addListener(FrameListener listener) {
		perspectives.getPerspectivePanel().attach(listener);
	}
}
