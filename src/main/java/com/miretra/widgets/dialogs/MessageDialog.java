/*
 * Adds two things to MessageBox: a help message the user can switch off for good through a stored
 * options flag, and an error overload taking any Throwable.
 */
package com.miretra.widgets.dialogs;

import java.awt.Component;

/**
 * A {@link MessageBox} that also shows an error together with the exception behind it.
 */
public class MessageDialog extends MessageBox {

	public MessageDialog(String title, Component owner) {
		super(title, owner);
	}

	/**
	 * Shows the message with a "Do not show this message again" box. The choice is kept in the
	 * options under the message's help key; once the box is ticked the message is not shown again.
	 */
	public void showHelpMessage(String message, com.miretra.util.properties.Options options, String helpKey) {
		// Each help key gets its own flag. Example: the key "zoom" is kept under
		// "hide-message.zoom".
		String key = "hide-message." + helpKey;
		// With null options the message is always shown and nothing is stored.
		if (options != null && options.getBoolean(key, false))
			return;
		javax.swing.JCheckBox hide = new javax.swing.JCheckBox("Do not show this message again");
		javax.swing.JOptionPane.showMessageDialog(owner, new Object[] { message, hide }, title,
				javax.swing.JOptionPane.INFORMATION_MESSAGE);
		if (options != null && hide.isSelected())
			options.setBoolean(key, true);
	}

	/** Shows the message and the exception's stack trace. */
	public void showError(String message, Throwable e) {
		// Overloads rather than overrides the Exception form; a call with an Exception argument
		// resolves to the inherited method, which shows the same dialog.
		showException(message, e);
	}
}
