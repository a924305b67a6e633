/*
 * The two defaults call each other, so an implementation must override at least one of them, or a
 * call recurses until the stack overflows.
 */
package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.browser.BrowserEvent;

/**
 * Told by a regional controller of each navigation it broadcasts to its region.
 * <p>
 * The event goes under two names (the controller calls "navigationChanged", the windowlets
 * implement "handleBrowserEvent"); each leads to the other, so a listener implements one.
 */
public interface NavigationListener {

	default void navigationChanged(BrowserEvent event) {
		handleBrowserEvent(event);
	}

	default void handleBrowserEvent(BrowserEvent event) {
		navigationChanged(event);
	}
}
