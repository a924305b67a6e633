/*
 * Gives every method a default, so an implementation overrides only what it changes. The icon is
 * looked up as a resource relative to this interface's class. A missing resource yields a text
 * with a null icon instead of an error. update does no more than repaint the component it is
 * given.
 */
package com.miretra.widgets.actions;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The user interface that a set of actions belongs to: it gives the actions their texts and icons,
 * and is told when a component's state changed so that the controls showing it (menus, toolbars)
 * are brought up to date. By default icons are read from the <code>/images/</code> resources and
 * nothing needs bringing up to date.
 */
public interface UiContext {

	default ActionText text(String name) {
		return new ActionText(name, null);
	}

	default ActionText text(String name, String iconName) {
		java.net.URL url = UiContext.class.getResource("/images/" + iconName);
		Icon icon = url != null ? new ImageIcon(url) : null;
		return new ActionText(name, icon);
	}

	/**
	 * Told that the state shown by the component changed.
	 */
	default void update(Component component) {
		component.repaint();
	}
}
