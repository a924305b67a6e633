package com.miretra.seaview.browser.interaces;

import com.miretra.widgets.frames.FrameElement;

/**
 * The windows of a client context as its window actions know them: a windowlet is found by its
 * id (e.g. "ihelp").
 */
public interface WindowManager {

	/** The element of the window layout with the id, or null when there is none. */
	FrameElement getWindowlet(String id);

}
