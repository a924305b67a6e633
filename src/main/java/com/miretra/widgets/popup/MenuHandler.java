/*
 * Declares one callback that receives the popup menu being filled and the event it is filled for.
 */
package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * Adds its items to a popup menu being built for a popup event; see {@link PopupMenuBuilder}.
 */
public interface MenuHandler {

	void addMenuItems(JPopupMenu menu, PopupEvent event);

}
