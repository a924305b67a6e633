/*
 * Adds nothing to BrowserView: it is a BrowserView built from the event to restore, under a type
 * that marks it as pending.
 */
package com.miretra.seaview.browser;

/**
 * The navigation a region keeps until its view is open (its pending state), made from the event
 * to restore there; see {@link BrowserView}.
 */
public class PendingState extends BrowserView {

	public PendingState(BrowserEvent event) {
		super(event);
	}
}
