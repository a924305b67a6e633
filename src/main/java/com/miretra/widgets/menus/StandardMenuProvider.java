/*
 * Adds a Copy item to a popup menu as it is built. When the menu opens, it chooses whether the
 * copy will go through the component's TransferHandler or place the clicked object's toString text
 * on the system clipboard.
 */
package com.miretra.widgets.menus;

import com.miretra.widgets.popup.MenuHandler;
import com.miretra.widgets.popup.PopupEvent;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

/**
 * The standard entries of a popup menu: "Copy", which puts what the menu was opened on on the
 * clipboard. A component with a transfer handler (a tree or table) copies its selection through
 * it; for any other component the text of the clicked object is copied.
 */
public class StandardMenuProvider implements MenuHandler {

	@Override
	public void addMenuItems(JPopupMenu menu, PopupEvent event) {
		final Component component = event.getComponent();
		// The event's value takes precedence over its target; either may be null.
		final Object clicked = event.getValue() != null ? event.getValue() : event.getTarget();
		final boolean viaHandler = component instanceof JComponent && ((JComponent) component).getTransferHandler() != null;
		// With no transfer handler and nothing clicked there is nothing to copy, so no item is
		// added.
		if (!viaHandler && clicked == null)
			return;
		// A separator is added only after existing items, never at the top of an empty menu.
		if (menu.getComponentCount() > 0)
			menu.addSeparator();
		menu.add(new AbstractAction("Copy") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (viaHandler)
					TransferHandler.getCopyAction().actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "copy"));
				else
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clicked.toString()), null);
			}
		});
	}
}
