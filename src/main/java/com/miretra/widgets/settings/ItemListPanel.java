/*
 * Single-choice list page. Items are copied in once, and the first one is selected so a non-empty
 * page starts acceptable. Each finished selection change is reported to the dialog, which checks
 * the page again. A double click presses the dialog's default button, so the dialog's own checks
 * still decide.
 */
package com.miretra.widgets.settings;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Settings page that lists items (shown by their text) for the user to pick one. A double click
 * on an item confirms the dialog the page is in.
 */
public abstract class ItemListPanel extends SettingsPage implements ListSelectionListener {

	/**
	 * Raw list types hold the items as plain objects; the list shows each item's toString text.
	 */
	private final DefaultListModel model = new DefaultListModel();

	private final JList list = new JList(model);

	public ItemListPanel(List items) {
		// A null list gives an empty page, whose checkSettings then always reports a problem.
		if (items != null) {
			for (Object item : items)
				model.addElement(item);
		}
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Acts only on a double click with an item selected, in a page placed in a dialog
				// that has a default button. doClick on a disabled button does nothing.
				if (e.getClickCount() == 2 && getSelectedItem() != null && getWizard() != null
						&& getWizard().getRootPane().getDefaultButton() != null)
					getWizard().getRootPane().getDefaultButton().doClick();
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
		// This selection fires valueChanged before any dialog listens, so nothing is checked yet.
		if (!model.isEmpty())
			list.setSelectedIndex(0);
	}

	/** The item picked, or null. */
	public Object getSelectedItem() {
		return list.getSelectedValue();
	}

	/** Picks the item if it is listed; null or an unlisted item leaves the choice as it is. */
	public void setSelectedItem(Object item) {
		// contains compares with equals, so an equal object selects the listed one; true scrolls
		// it into view.
		if (item != null && model.contains(item))
			list.setSelectedValue(item, true);
	}

	@Override
	public String checkSettings() {
		return getSelectedItem() == null ? "Please select an item" : null;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// One report per finished change, not one for each step of a mouse drag.
		if (!e.getValueIsAdjusting())
			fireSettingsChanged();
	}
}
