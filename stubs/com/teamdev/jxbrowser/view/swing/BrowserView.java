/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.view.swing;

import javax.swing.JPanel;

import com.teamdev.jxbrowser.browser.Browser;

/** The Swing component that shows a browser; here a blank panel, since no engine can paint. */
public class BrowserView extends JPanel {

	private final transient Browser browser;

	private BrowserView(Browser browser) {
		this.browser = browser;
	}

	public static BrowserView newInstance(Browser browser) {
		return new BrowserView(browser);
	}

	public Browser getBrowser() {
		return browser;
	}
}
