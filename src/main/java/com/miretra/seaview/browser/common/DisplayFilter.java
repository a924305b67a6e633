package com.miretra.seaview.browser.common;

import java.awt.Component;

/**
 * Handles the mouse over the items a view shows (the popup menus of its windowlet): it is attached
 * to the component the view draws its items on.
 */
public interface DisplayFilter {

	/** Opens the popup menus over the component. */
	void attachTo(Component target);
}
