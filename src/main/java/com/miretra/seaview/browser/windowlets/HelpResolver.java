/*
 * Looks up the help page URI for a help key.
 */
package com.miretra.seaview.browser.windowlets;

import java.net.URI;

/**
 * Maps a help key to the page of the help that explains it.
 */
public interface HelpResolver {

	URI getHelpUri(String helpKey);
}
