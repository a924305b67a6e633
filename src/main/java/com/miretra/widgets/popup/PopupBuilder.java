/*
 * Declares one callback that PopupSupport calls in turn with the shared menu and the context of
 * the click.
 */
package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * Adds its items to a popup menu about to be shown, for the place where the menu was asked for.
 */
public interface PopupBuilder {

	void buildPopup(JPopupMenu menu, PopupContext context);
}
