/*
 * Wraps a PopupMenuBuilder. install only passes the table on to the builder's installOn, which
 * does the rest.
 */
package com.miretra.widgets.popup;

import javax.swing.JTable;

/**
 * Shows the popup menus of a {@link PopupMenuBuilder} on a component: a right click on a table row
 * builds the menu for that row.
 */
public class PopupMenuInstaller {

	private final PopupMenuBuilder builder;

	public PopupMenuInstaller(PopupMenuBuilder builder) {
		this.builder = builder;
	}

	public void install(JTable table) {
		builder.installOn(table);
	}
}
