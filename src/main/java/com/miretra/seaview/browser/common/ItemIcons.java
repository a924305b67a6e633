/*
 * Looks up item icons through the controller's language pack on each call, and gives the first
 * entry of GraphColors as the arrow colour.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.graphview.GraphColors;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The icons a browser window shows items with (those of its language pack), and the colour
 * scheme of the arrows between them.
 */
public class ItemIcons {

	private final BrowserController controller;

	public ItemIcons(BrowserController controller) {
		this.controller = controller;
	}

	/** The icon of the item's kind; null for no item. */
	public Icon iconFor(HiViewObject item) {
		// The lookup goes through the controller on every call, so it follows whichever language
		// pack the client context holds at that moment.
		return item == null ? null : controller.getClientContext().getLanguagePack().getIcon(item);
	}

	/** The colour dependency arrows are drawn in. */
	public Color getScheme() {
		return GraphColors.colors[0];
	}
}
