/*
 * One lookup by key; what an unknown key returns is up to the implementation.
 */
package com.miretra.seaview.browser.interaces;

import com.miretra.widgets.actions.ManagedAction;

/**
 * Gives the browser's actions by key (e.g. "up", "back", "src_viewer").
 */
public interface ActionProvider {

	public ManagedAction getAction(String key);

}
