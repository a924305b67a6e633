/*
 * A single callback; the implementation decides what an unknown key does.
 */
package com.miretra.seaview.browser.interaces;

/**
 * Shows the help page registered under a help key (e.g. the key of the current status message).
 */
public interface HelpKeyHandler {

	public void showHelp(String helpKey);

}
