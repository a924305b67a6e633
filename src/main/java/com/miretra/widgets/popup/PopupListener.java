/*
 * addMenuItems forwards to the abstract populate, so an implementor writes only populate to act as
 * a MenuHandler.
 */
package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * A {@link MenuHandler} that fills the popup menu in {@link #populate(JPopupMenu, PopupEvent)}.
 */
public interface PopupListener extends MenuHandler {

	void populate(JPopupMenu menu, PopupEvent event);

	default void addMenuItems(JPopupMenu menu, PopupEvent event) {
		populate(menu, event);
	}

}
