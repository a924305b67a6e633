package com.miretra.widgets.dialogs;

import java.awt.Component;

/**
 * A {@link MessageBox} that also shows an error together with the exception behind it.
 */
public class MessageDialog extends MessageBox {

	public MessageDialog(String title, Component owner) {
		super(title, owner);
	}

	/** Shows the message and the exception's stack trace. */
	public void showError(String message, Throwable e) {
		showException(message, e);
	}
}
