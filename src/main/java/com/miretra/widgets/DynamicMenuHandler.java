/*
 * Subclasses supply onSelect. The constructor registers as a menu listener and builds once, and
 * every menuSelected rebuilds from the live collection. A rebuild removes only the items this
 * handler added, so other items of the menu stay put.
 */
package com.miretra.widgets;

import com.miretra.widgets.actions.SelectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Keeps a run of items in a menu in step with a collection: each time the menu opens, one item per
 * entry is put in from the given index on. Choosing an item hands its entry to
 * {@link #onSelect(Object)}.
 */
public abstract class DynamicMenuHandler implements SelectionListener, MenuListener {

	private final Collection<?> entries;

	private final JMenu parent;

	private final int index;

	/**
	 * Items this handler inserted, so a rebuild removes exactly these and nothing else.
	 */
	private final List<JMenuItem> items = new ArrayList<JMenuItem>();

	public DynamicMenuHandler(Collection<?> entries, JMenu parent, int index) {
		this.entries = entries;
		this.parent = parent;
		this.index = index;
		parent.addMenuListener(this);
		rebuild();
	}

	/** Replaces the items put in before with one per current entry. */
	private void rebuild() {
		for (JMenuItem item : items) {
			parent.remove(item);
		}
		items.clear();
		// Clamps the insert position, so an index past the end appends. Entries then go in one
		// after another, in the collection's iteration order.
		int at = Math.min(index, parent.getMenuComponentCount());
		for (final Object entry : entries) {
			// String.valueOf makes a null entry show as "null".
			JMenuItem item = new JMenuItem(String.valueOf(entry));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each listener captures its own entry, so choosing an item passes that entry
					// even after later rebuilds.
					onSelect(entry);
				}
			});
			parent.insert(item, at++);
			items.add(item);
		}
	}

	public void menuSelected(MenuEvent e) {
		rebuild();
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
