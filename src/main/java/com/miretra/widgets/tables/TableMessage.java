/*
 * Wraps a message as a table row value, displayed through toString in place of data.
 */
package com.miretra.widgets.tables;

/**
 * A row that shows a message in a table instead of data, e.g. "(none found)".
 */
public class TableMessage {

	private final String message;

	public TableMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}

}
