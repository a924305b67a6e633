/*
 * Listens to a windowlet's table through SelectionListenerAdapter, passing its selected HiNodes to
 * the browser's selection.
 */
package com.miretra.seaview.browser.windowlets;

/**
 * Passes the rows selected in a windowlet's table on to the browser's selection: the
 * {@link SelectionListenerAdapter} of a table.
 */
public class TableSelectionListener extends SelectionListenerAdapter {

	/**
	 * @param forwardEmpty whether a cleared selection is passed on as well
	 */
	public TableSelectionListener(BasicWindowlet windowlet, boolean forwardEmpty) {
		super(windowlet, forwardEmpty);
	}
}
