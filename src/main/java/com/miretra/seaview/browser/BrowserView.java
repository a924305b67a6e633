/*
 * Holds a navigation until a region's view exists and then rebuilds it against that view, since
 * the kept items need not be the view's current objects.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * A navigation kept for a region until its view is open (the region's pending state): the event to
 * restore, which the region's navigation policy resolves against the view once it is loaded.
 */
public class BrowserView {

	private final BrowserEvent event;

	public BrowserView(BrowserEvent event) {
		this.event = event;
	}

	/**
	 * The kept navigation with its items looked up in the given view (the view may have been
	 * rebuilt since); an item not found there becomes null, and without a focus item the view's
	 * default object is taken.
	 */
	public BrowserEvent toEvent(HiViewContext context) {
		return toViewObject(context);
	}

	/** Same as {@link #toEvent(HiViewContext)}. */
	public BrowserEvent toViewObject(HiViewContext context) {
		// Each item is looked up on its own: with the focus found and the selection missing, the
		// focus stays and the selection becomes null; only when both end up null does the default
		// object fill the focus.
		HiViewObject focus = event.getFocus() != null ? context.findObject(event.getFocus()) : null;
		HiViewObject selection = event.getSelection() != null ? context.findObject(event.getSelection()) : null;
		if (focus == null && selection == null)
			focus = context.getDefaultObject();
		return new BrowserEvent(event.getSource(), focus, selection, event.getSupplement(), event.getOrigin());
	}
}
