package com.miretra.widgets.popup;

import javax.swing.JPopupMenu;

/**
 * Fills a popup menu for the component and point of a {@link PopupContext}.
 */
public interface PopupProvider {

	void populateMenu(JPopupMenu menu, PopupContext context);

}
