/*
 * Adds nothing to DepotOpener; the constructor passes both arguments through, and subclasses still
 * implement the three abstract callbacks.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.browser.BrowserController;

/**
 * Same as {@link DepotOpener}: opens the repository project a local project is associated with
 * before publishing to it.
 */
public abstract class DepotLoader extends DepotOpener {

	protected DepotLoader(BrowserController controller, DepotProxy depotProxy) {
		super(controller, depotProxy);
	}
}
