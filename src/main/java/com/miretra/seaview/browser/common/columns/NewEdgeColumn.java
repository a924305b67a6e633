/*
 * Subclass of IsNewEdgeColumn that adds nothing; it passes the controller to the parent
 * constructor unchanged.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.seaview.browser.BrowserController;

/**
 * Marks the dependencies that are new against the comparison snapshot: the {@link IsNewEdgeColumn}
 * of a dependency list.
 */
public class NewEdgeColumn extends IsNewEdgeColumn {

	public NewEdgeColumn(BrowserController controller) {
		super(controller);
	}
}
