/*
 * Adds a Copy item to a popup menu when the popup event carries a value. Choosing the item puts
 * that value's text on the system clipboard. install wires a new popup builder, holding only this
 * contributor, to a table.
 */
package com.miretra.widgets.providers;

import com.miretra.widgets.popup.PopupContributor;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupMenuBuilder;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * The popup items every view offers on the item under the mouse: copying its text to the
 * clipboard.
 */
public class DefaultProvider implements PopupContributor {

	@Override
	public void populate(JPopupMenu menu, PopupEvent event) {
		// The value is captured when the menu is built, so Copy takes what was under the mouse at
		// that moment. With no value, no item is added.
		final Object value = event.getValue();
		if (value == null) {
			return;
		}
		menu.add(new AbstractAction("Copy") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// String.valueOf gives the value's toString text.
				StringSelection text = new StringSelection(String.valueOf(value));
				// The selection serves both as the contents and as their owner.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
			}
		});
	}

	/** Shows this provider's popup menu on the table, on its own. */
	public void install(JTable table) {
		// Each call makes a separate builder, so the menu it installs holds only this
		// contributor's items.
		PopupMenuBuilder builder = new PopupMenuBuilder();
		builder.addHandler(this);
		builder.installOn(table);
	}
}
