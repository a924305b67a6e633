/*
 * Opens a URL by handing it, together with the parent component, to BrowserLauncher.open.
 */
package com.miretra.util;

import java.awt.Component;

/**
 * Follows a hyperlink clicked in a text pane by opening it in the browser.
 */
public class HyperlinkOpener {

	public static void open(Component parent, String url) {
		BrowserLauncher.open(parent, url);
	}
}
