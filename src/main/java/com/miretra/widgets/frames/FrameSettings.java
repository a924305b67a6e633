/*
 * Implemented by FrameManager, which finds elements by id from its root frame and keeps one
 * selected.
 */
package com.miretra.widgets.frames;

/**
 * The frame layout of a window as its users see it: its elements found by id, and the one
 * selected.
 */
public interface FrameSettings {

	/** The element of the layout with the id, or null when there is none. */
	FrameElement findFrame(String id);

	/** The element selected last, or null before any selection. */
	FrameElement getSelectedFrame();

	void selectFrame(FrameElement element);
}
