/*
 * Gives MenuHandler two populate forms with default bodies. addMenuItems calls the event form,
 * which passes the event's value to the target form when it is a PopupTarget and otherwise adds
 * nothing.
 */
package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * A {@link MenuHandler} that fills the popup menu in {@link #populate(JPopupMenu, PopupEvent)}.
 * A contributor that needs only the item under the mouse fills it in
 * {@link #populate(JPopupMenu, PopupTarget)} instead.
 */
public interface PopupContributor extends MenuHandler {

	/** Fills the menu for the event; by default for the item under the mouse when it is a {@link PopupTarget}. */
	default void populate(JPopupMenu menu, PopupEvent event) {
		if (event.getValue() instanceof PopupTarget) {
			populate(menu, (PopupTarget) event.getValue());
		}
	}

	/** Fills the menu for the item under the mouse; a contributor overrides this form or the event form. */
	default void populate(JPopupMenu menu, PopupTarget target) {
		// Thrown whenever the target form is called without being overridden, for example through
		// the default event form.
		throw new UnsupportedOperationException(getClass().getName() + " fills its menus from the popup event");
	}

	default void addMenuItems(JPopupMenu menu, PopupEvent event) {
		populate(menu, event);
	}

}
