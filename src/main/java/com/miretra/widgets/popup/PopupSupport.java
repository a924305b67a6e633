/*
 * Keeps builders in the order added, and on a popup trigger over an installed component builds a
 * new menu by letting each builder add items in turn. A separator goes before each group when
 * items already exist, and the menu is shown only if it has anything in it.
 */
package com.miretra.widgets.popup;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu on the components it is installed on, built by its builders in the order
 * added, their groups of items apart by a separator.
 */
public class PopupSupport {

	private final List<PopupBuilder> builders = new ArrayList<PopupBuilder>();

	public void addBuilder(PopupBuilder builder) {
		builders.add(builder);
	}

	public void clearBuilders() {
		builders.clear();
	}

	/** The menu for the point of the component; empty when no builder adds an item. */
	public JPopupMenu buildPopup(Component invoker, Point point) {
		JPopupMenu menu = new JPopupMenu();
		PopupContext context = new PopupContext(invoker, point);
		for (PopupBuilder b : builders) {
			int before = menu.getComponentCount();
			// The separator goes in before the builder runs, since how many items the builder adds
			// is not known yet.
			if (before > 0)
				menu.addSeparator();
			b.buildPopup(menu, context);
			// Growth of exactly one means only the separator was added, so it is dropped. For
			// example, with 3 items before, a builder adding nothing leaves 4, and index 3 is
			// removed.
			if (menu.getComponentCount() == before + 1 && before > 0)
				menu.remove(before);
		}
		return menu;
	}

	/** A popup trigger on the component shows the menu built for the point. */
	public void install(final Component component) {
		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}

			// Both press and release are checked because platforms differ in which of them reports
			// the popup trigger.
			private void show(MouseEvent e) {
				if (!e.isPopupTrigger())
					return;
				JPopupMenu menu = buildPopup(component, e.getPoint());
				if (menu.getComponentCount() > 0)
					menu.show(component, e.getX(), e.getY());
			}
		});
	}
}
