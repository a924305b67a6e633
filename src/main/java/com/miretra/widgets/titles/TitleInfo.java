/*
 * Pairs a title text with an optional icon, both fixed at construction; only the title has a
 * getter.
 */
package com.miretra.widgets.titles;

import javax.swing.Icon;

/**
 * The title of a window or editor, with the icon shown beside it (possibly none).
 */
public class TitleInfo {

	private final String title;

	private final Icon icon;

	public TitleInfo(String title, Icon icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}
}
