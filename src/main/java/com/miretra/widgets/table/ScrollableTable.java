/*
 * Adds no behaviour to ObjectTable; the flag is passed straight through.
 */
package com.miretra.widgets.table;

/**
 * {@link ObjectTable} shown in its own scroll pane.
 */
public class ScrollableTable extends ObjectTable {

	public ScrollableTable(boolean highlight) {
		super(highlight);
	}

}
