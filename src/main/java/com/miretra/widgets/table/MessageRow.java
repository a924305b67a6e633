/*
 * Passes the message to TableMessage and adds nothing of its own.
 */
package com.miretra.widgets.table;

import com.miretra.widgets.tables.TableMessage;

/**
 * A row showing a message, such as "Searching...", in place of data rows.
 */
public class MessageRow extends TableMessage {

	public MessageRow(String message) {
		super(message);
	}
}
