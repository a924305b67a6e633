/*
 * Lets a context-based filler act as a MenuHandler. The default addMenuItems builds a PopupContext
 * from the event's component and its menu x and y, and passes it to populateMenu.
 */
package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * Fills a popup menu for the component and point of a {@link PopupContext}.
 */
public interface PopupProvider extends MenuHandler {

	void populateMenu(JPopupMenu menu, PopupContext context);

	/** As a handler of a menu builder: fills the menu for the component and point of the event. */
	@Override
	default void addMenuItems(JPopupMenu menu, PopupEvent event) {
		populateMenu(menu, new PopupContext(event.getComponent(), new java.awt.Point(event.getMenuX(), event.getMenuY())));
	}

}
