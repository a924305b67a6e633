/*
 * addMenuItems forwards the same menu and event to the abstract populateMenu, so implementors
 * write only populateMenu to serve as a MenuHandler.
 */
package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * A {@link MenuHandler} that fills the popup menu in {@link #populateMenu(JPopupMenu, PopupEvent)}.
 */
public interface PopupMenuContributor extends MenuHandler {

	void populateMenu(JPopupMenu menu, PopupEvent event);

	default void addMenuItems(JPopupMenu menu, PopupEvent event) {
		populateMenu(menu, event);
	}

}
