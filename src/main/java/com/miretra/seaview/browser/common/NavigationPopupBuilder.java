/*
 * Fills a windowlet's popup with the region's back and forward actions, plus an Open item for the
 * first selected model item when there is one.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserContext;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.widgets.popup.PopupBuilder;
import com.miretra.widgets.popup.PopupContext;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Adds the navigation items of a windowlet's region to its popup menu: back and forward through
 * the region's history, and opening the model item selected in the windowlet.
 */
public class NavigationPopupBuilder implements PopupBuilder {

	private final BrowserContext context;

	private final AbstractWindowlet windowlet;

	public NavigationPopupBuilder(BrowserContext context, AbstractWindowlet windowlet) {
		this.context = context;
		this.windowlet = windowlet;
	}

	@Override
	public void buildPopup(JPopupMenu menu, PopupContext popup) {
		// The region is looked up on every build rather than kept, so the menu always uses the
		// context's current region.
		RegionalController region = context.getRegion();
		// JPopupMenu.add(Action) makes items bound to the shared actions, so their text and
		// enabled state come from those actions.
		menu.add(region.backAction);
		menu.add(region.forwardAction);
		HiSelection selection = windowlet.getHiSelection();
		// A null selection, or one with no first item, leaves the Open entry out.
		final HiViewObject item = selection != null ? selection.getFirstItem() : null;
		if (item != null) {
			JMenuItem open = new JMenuItem("Open " + item.getDisplayName(false));
			// The listener captures the item chosen when the menu was built, not the selection at
			// the time of the click.
			open.addActionListener(e -> windowlet.openInBackground(item));
			menu.add(open);
		}
	}
}
