/*
 * Wraps one codemap pane and hands its parts to the actions: the pane itself, its hierarchy keys,
 * and the view context kept in the hierarchy's structure field. Every getter reads through the
 * pane on each call, so nothing is cached here and the results follow the pane's current
 * hierarchy.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.BrowserPane;

/**
 * The host of the codemap windowlets and actions: the codemap pane they work in. (Not the
 * navigation state a region keeps, which is {@link com.miretra.seaview.browser.BrowserView}.)
 */
public class BrowserView {

	private final BrowserPane pane;

	public BrowserView(BrowserPane pane) {
		this.pane = pane;
	}

	public BrowserPane getPane() {
		return pane;
	}

	/** The codemap tree of the pane. */
	public DefaultKeys getHierarchy() {
		return pane.getHierarchy();
	}

	/** Same as {@link #getHierarchy()}. */
	public DefaultKeys getViewModel() {
		return getHierarchy();
	}

	/** The codemap view, whose separator joins the names along a path. */
	public HiViewContext getNaming() {
		// This is read from the hierarchy's structure field on every call, so it follows whatever
		// hierarchy the pane holds at that moment.
		return getHierarchy().structure;
	}

	/** The application as the actions reach it: the pane's main window and restructuring manager. */
	public BrowserPane getApplication() {
		// This is the same object that getPane returns; asking for the application does not give a
		// separate object.
		return pane;
	}
}
