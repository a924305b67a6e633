/*
 * Adds nothing to the level list renderer: it only passes on the browser and the windowlet's
 * configuration element.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.seaview.browser.BrowserController;

import org.jdom2.Element;

/**
 * The names and icons of the rows of the level table, as the levels windowlet's configuration
 * element lists them in its {@code level} children (name, icon), the items' level first.
 */
public class LevelTableConfig extends LevelListRenderer {

	public LevelTableConfig(BrowserController browser, Element windowletConfig) {
		super(browser, windowletConfig);
	}
}
