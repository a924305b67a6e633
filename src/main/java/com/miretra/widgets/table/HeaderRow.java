/*
 * Holds a fixed title and returns it from toString, which a default cell renderer shows as the
 * row's text.
 */
package com.miretra.widgets.table;

/**
 * A row of a table that heads the rows below it rather than standing for a model item; it shows
 * its title.
 */
public class HeaderRow {

	private final String title;

	public HeaderRow(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
