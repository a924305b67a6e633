/*
 * A MessageBox whose two-argument error method falls back to a plain error dialog when no
 * exception is given, and otherwise shows the exception with its trace.
 */
package com.miretra.widgets.dialogs;

import java.awt.Component;

/**
 * Reports an error together with the exception that caused it.
 */
public class ErrorDialog extends MessageBox {

	public ErrorDialog(String title, Component owner) {
		super(title, owner);
	}

	/** Same as {@link #showError(String, Exception)}. */
	public void show(String message, Exception e) {
		showError(message, e);
	}

	public void showError(String message, Exception e) {
		if (e == null) {
			// showException needs an exception to print, so null takes the message-only dialog.
			showError(message);
		} else {
			showException(message, e);
		}
	}

}
