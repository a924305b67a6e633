/*
 * Declares what a graph view can ask of its windowlet: every GraphHost call, plus a request to
 * become the active windowlet.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

/**
 * The windowlet holding the views of a graph: besides the {@link GraphHost} calls, a view asks it
 * to become the active windowlet when the user works in the view.
 */
public interface GraphViewHost extends GraphHost {

	void activate();
}
