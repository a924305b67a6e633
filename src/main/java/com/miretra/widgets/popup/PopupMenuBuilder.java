package com.miretra.widgets.popup;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * 
 * The  <code>PopupMenuBuilder</code> builds popup menus using a series of <code>MenuHandler</code>
 * handlers which check the context of a mouse click to construct an appropriate menu.
 * 
 */
public class PopupMenuBuilder {

	/**
	 * 
	 * The list of popup handlers.
	 */
	private final List handlers = new ArrayList();

	/**
	 * 
	 * Constructs the actual popup menu. The <code>event</code> captures the original
	 * mouse event for position, etc, and a target object which is the focus of the 
	 * click.
	 */
	public final JPopupMenu buildMenu(PopupEvent event) {

		//build the menu
		JPopupMenu menu = new JPopupMenu();
		menu.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		//run each of the handlers (separating by a single non-redundant separator)
		boolean needSep = false;
		// Handlers run in registration order, and groups of items from different handlers are
		// separated by exactly one separator.
		for (int i=0; i<getHandlerCount(); i++) {
			
			//add separator
			if (needSep) {
				// The separator is added before the handler runs, in case that handler adds items.
				menu.addSeparator();
			}

			//count the number of menu items at this point
			int ncomps = menu.getComponentCount();
			
			//call handler
			getHandler(i).addMenuItems(menu, event);
			
			//did we add anything?
			if (menu.getComponentCount()>ncomps) {
				needSep = true;
			} else {
				//only leave a separator if real stuff follows
				if (needSep) {
					// The handler added nothing, so the separator just added is removed. needSep
					// stays true, so the next handler that adds items still gets a separator. For
					// example, A adds 2 items, B adds none and C adds 1, giving A, A, separator,
					// C.
					menu.remove(menu.getComponentCount()-1);
				}
			}
			
		}

		//only return non-null menu if it has content
		return menu.getComponentCount()>0 ? menu : null;

	}

	/**
	 * 
	 * Removes all handlers.
	 */
	public final void clearHandlers() {
		// After clearing, buildMenu returns null until a handler is added.
		handlers.clear();
	}

	/**
	 * 
	 * Registers a new handler.
	 */
	public final void addHandler(MenuHandler handler) {
		handlers.add(handler);
	}

	/**
	 * 
	 * Number of registered handlers.
	 */
	public final int getHandlerCount() {
		return handlers.size();
	}

	/**
	 * 
	 * Returns the <code>i</code>'th handler.
	 */
	public final MenuHandler getHandler(int i) {
		return (MenuHandler)handlers.get(i);		
	}

	/**
	 * 
	 * Finds the handler registered with the specified class.
	 */
	public final MenuHandler findHandler(Class clazz) {
		for (int i=0; i<getHandlerCount(); i++) {
			// Matches only the exact class, not subclasses; the first handler registered wins.
			if (getHandler(i).getClass()==clazz) {
				return getHandler(i);
			}
		}
		return null;
	}

	/**
	 * 
	 * Creates a new bare popup event whose target is not yet set.
	 */
	public PopupEvent createEvent(MouseEvent event) {
		// Target and value stay null, and the offsets stay 0, until a PopupHandler's prepare sets
		// them.
		return new PopupEvent(this, event);
	}

	/**
	 * 
	 * Installs a new tree popup handler onto the tree.
	 */
	public void installOn(JTree tree) {
		// Each call adds another mouse listener, so installing twice builds and shows the menu
		// twice.
		new TreePopupHandler(this).install(tree);
	}

	/**
	 * 
	 * Installs a new table popup handler onto the table.
	 */
	public void installOn(JTable table) {
		new TablePopupHandler(this).install(table);
	}

}
