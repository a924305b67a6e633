/*
 * Popup builder that adds a single "Copy selection" action: it reads the windowlet's selection
 * when the menu is built and, when performed, puts the items' string forms, joined by newlines, on
 * the system clipboard.
 */
package com.miretra.seaview.browser.common.popup;

import com.miretra.seaview.browser.BrowserClient;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.popup.PopupBuilder;
import com.miretra.widgets.popup.PopupContext;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Adds the items acting on what is selected in a windowlet: copying the names of the selected
 * items to the clipboard.
 */
public class SelectionPopupBuilder implements PopupBuilder {

	private final BrowserClient client;

	private final AbstractWindowlet windowlet;

	public SelectionPopupBuilder(BrowserClient client, AbstractWindowlet windowlet) {
		this.client = client;
		this.windowlet = windowlet;
	}

	@Override
	public void buildPopup(JPopupMenu menu, PopupContext context) {
		// Read once when the menu is built, so the action copies the selection as it was when the
		// menu opened.
		final HiSelection selection = windowlet.getHiSelection();
		ActionHandler copy = new ActionHandler(client.getUi().getActionFactory().createModel("Copy selection", "copy.gif")) {
			@Override
			public void perform(Action action) {
				StringBuilder names = new StringBuilder();
				for (Object item : selection.getItems())
					names.append(names.length() > 0 ? "\n" : "").append(item);
				// A null owner means no callback when the clipboard contents are later replaced.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(names.toString()), null);
			}
		};
		// Disabled when the windowlet has no selection or the selection is empty.
		copy.setActionEnabled(selection != null && !selection.isEmpty());
		menu.add(copy.getAction());
	}
}
