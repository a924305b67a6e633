/*
 * The constructor only registers the listener, so nothing is listed until the menu first opens.
 * Each menuSelected removes the items it added last time and appends the first count entries of
 * the list.
 */
package com.miretra.widgets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Lists the most recent items at the end of a menu, numbered, each time the menu opens; choosing
 * one calls {@link #itemSelected(Object)} with it.
 */
public abstract class RecentMenu implements MenuListener {

	private final List recentItems;

	private final JMenu parent;

	private final int count;

	private final List<JMenuItem> shown = new ArrayList<JMenuItem>();

	/**
	 * @param recentItems the recent items, most recent first; read each time the menu opens
	 * @param parent      the menu they are listed in
	 * @param count       how many are listed at most
	 */
	public RecentMenu(List recentItems, JMenu parent, int count) {
		this.recentItems = recentItems;
		this.parent = parent;
		this.count = count;
		parent.addMenuListener(this);
	}

	/** The user chose a recent item. */
	public abstract void itemSelected(Object data);

	public void menuSelected(MenuEvent e) {
		for (JMenuItem item : shown) {
			parent.remove(item);
		}
		shown.clear();
		// Lists min(count, size) items: with count 3 and five recent items, items 1 to 3 appear.
		for (int i = 0; i < Math.min(count, recentItems.size()); i++) {
			final Object data = recentItems.get(i);
			// The label is the number, then the item's toString, for example "2 model.xml".
			JMenuItem item = new JMenuItem((i + 1) + " " + data);
			// Item i gets mnemonic '1' + i, so the first nine items can be chosen with keys 1 to
			// 9.
			item.setMnemonic('1' + i);
			item.addActionListener(ev -> itemSelected(data));
			shown.add(item);
			// Appended at the end of the menu, after any fixed items, in list order.
			parent.add(item);
		}
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}

}
