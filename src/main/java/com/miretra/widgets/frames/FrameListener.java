package com.miretra.widgets.frames;

/**
 * Told when the layout element shown changes from one to another.
 */
public interface FrameListener {

	/** Either side may be null: no element was shown before, or none is shown now. */
	void onLayoutChanged(FrameElement was, FrameElement now);
}
