/*
 * Keeps an ordered list of windowlets, most recently registered last, and opens items by
 * broadcasting navigation through a windowlet's region.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the windowlets of a browser window that take part in it (registered as the user opens,
 * refreshes or closes their views), and opens items for them in their regions.
 */
public class WindowletManager {

	private final List<AbstractWindowlet> windowlets = new ArrayList<AbstractWindowlet>();

	/** Registers the windowlet; registering it again moves it to the end (the most recent). */
	public void register(AbstractWindowlet windowlet) {
		// Removing first keeps one entry per windowlet: registering A, B and then A again gives
		// [B, A].
		windowlets.remove(windowlet);
		windowlets.add(windowlet);
	}

	public void unregister(AbstractWindowlet windowlet) {
		// Does nothing for a windowlet that is not registered.
		windowlets.remove(windowlet);
	}

	/**
	 * Opens the item in the region of the windowlet: the region navigates to it, the diagram mode
	 * going with the navigation.
	 */
	public void open(AbstractWindowlet windowlet, HiViewObject view, int diagramMode) {
		// The view becomes the primary, the secondary is null, and the diagram mode goes in boxed
		// as the supplement. All of the region's windowlets hear it.
		windowlet.regionalController.broadcastNavigation(new BrowserEvent(windowlet, view, null, Integer.valueOf(diagramMode)));
	}
}
