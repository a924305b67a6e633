/*
 * Holds the Theme passed at construction; the field is final, so the theme cannot change
 * afterwards.
 */
package com.miretra.widgets.mvc;

import com.miretra.widgets.theme.Theme;

/**
 * The view of an application: it draws with the theme it is given.
 */
public class View {

	private final Theme theme;

	public View(Theme theme) {
		this.theme = theme;
	}

	public Theme getTheme() {
		return theme;
	}
}
