/*
 * Adds nothing to ObjectTable; the flag only turns on highlighting of the row under the mouse.
 */
package com.miretra.widgets.table;

/**
 * {@link ObjectTable} listing a bundle of items, such as the descendants or dependencies of the
 * selected item.
 */
public class Bundle extends ObjectTable {

	public Bundle(boolean highlight) {
		super(highlight);
	}

}
